/*
 * Runs the audio engine's wrappers on small 16-bit PCM WAV files written to a temporary folder:
 * AudioUtil, plus the wave generator, player, timeline and composition from AudioEditKit. The jobs
 * report through listeners, and waitFor idles the main looper until the awaited listener has
 * fired. Rendered files are read back with readWav and checked sample by sample against values
 * worked out from the ramp input, whose frame i holds i.
 */
package com.norletix.audioedit

import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The engine jobs through the app's own wrappers, on WAV files written here. */
@RunWith(RobolectricTestRunner::class)
class EngineWrapperTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** 2 s, 8000 Hz mono; frame i holds the value i. */
    private fun rampWav() = writeWav(tmp.newFile("a.wav"), 8000, 1, 16000) { i, _ -> i }

    /** 1 s, 16000 Hz stereo; left 1000, right -1000. */
    private fun stereoWav() = writeWav(tmp.newFile("b.wav"), 16000, 2, 16000) { _, c -> if (c == 0) 1000 else -1000 }

    @Test
    fun infoAndEncodeSizeComeFromTheHeader() {
        val a = AudioUtil.getAudioInfo(rampWav().path)
        // Duration is frames / rate, so 16000 / 8000 gives 2 s. Bitrate is rate × channels × 16
        // bits: 8000 × 1 × 16 = 128000, and 16000 × 2 × 16 = 512000.
        assertEquals(listOf(2_000_000L, 8000L, 1L, 128_000L), listOf(a.durationUs, a.sampleRate.toLong(), a.channels.toLong(), a.bitrate))
        val b = AudioUtil.getAudioInfo(stereoWav().path)
        assertEquals(listOf(1_000_000L, 16000L, 2L, 512_000L), listOf(b.durationUs, b.sampleRate.toLong(), b.channels.toLong(), b.bitrate))
        // A file that is not audio gives a duration of 0 here rather than an exception.
        assertEquals(0L, AudioUtil.getAudioInfo(tmp.newFile("x.txt").apply { writeText("not audio") }.path).durationUs)
        assertEquals(1.0f, AudioUtil.calcEncodeFileSizeMB("x.wav", 8_388_608L, 2, 44100, 1_000_000), 1e-4f)
    }

    @Test
    fun waveformGivesPeaksPerUnitAndErrorsOnNonAudio() {
        val gen = AudioEditKit.getInstance().createWaveGenerator()
        var progress = 0f
        var data: AudioWaveData? = null
        gen.setProgressListener { _, p -> progress = p }
        gen.setFinishListener { _, d -> data = d }
        assertTrue(gen.load(rampWav().path))
        gen.start()
        waitFor("wave data") { data != null }
        // The last progress value reported before finishing must be exactly 1.
        assertEquals(1f, progress, 0f)
        // 20 units of 100 ms cover the 2 s file. Each value is the unit's largest sample divided
        // by 32768. The first unit spans frames 0 to 799 (100 ms at 8000 Hz), peak 799; the last
        // spans 15200 to 15999, peak 15999.
        assertEquals(20, data!!.size)
        assertEquals(100, data!!.msPerUnit)
        assertEquals(799 / 32768f, data!!.left[0], 1e-6f)
        assertEquals(15999 / 32768f, data!!.left[19], 1e-6f)

        var err: AudioErr? = null
        gen.setErrorListener { _, e -> err = e }
        // The second load is given a non-audio file, and the failure reaches the error listener
        // after start as CODE_LOAD_FAILURE.
        gen.load(tmp.newFile("y.mp3").apply { writeText("not audio") }.path)
        gen.start()
        waitFor("wave error") { err != null }
        assertEquals(AudioErr.CODE_LOAD_FAILURE, err!!.code)
    }

    @Test
    fun playerPlaysTheRangeAndCompletes() {
        val player = AudioEditKit.getInstance().createPlayer()
        val states = mutableListOf<Int>()
        var last = -1L
        var completed = false
        player.setStateListener { _, s -> states += s }
        player.setCurrentTimeListener { _, us -> last = us }
        player.setPlayCompleteListener { completed = true }
        player.setPath(rampWav().path)
        // Playback is limited to 0.5 s to 0.7 s and prepared at 0.5 s. The last reported time must
        // be the range end, 700000 µs, while durationUs still gives the whole file.
        player.setPlayRangeUs(500_000, 700_000)
        player.setFadeInDurationUs(50_000)
        player.prepare(500_000)
        player.play()
        waitFor("completion") { completed }
        // Exactly two state changes are expected, prepared then played, with nothing in between.
        assertEquals(listOf(AudioPlayer.STATE_PREPARED, AudioPlayer.STATE_PLAYED), states)
        assertEquals(700_000L, last)
        assertEquals(2_000_000L, player.durationUs)
        AudioEditKit.getInstance().remove(player)
    }

    @Test
    fun timelinePlaysItsRange() {
        val timeline = AudioEditKit.getInstance().createTimeline()
        timeline.addTrack().appendClip(rampWav().path, 0, 2_000_000)
        timeline.setTimeRangeUs(1_000_000, 1_200_000)
        val states = mutableListOf<Int>()
        var progress = 0L to 0L
        var completed = false
        timeline.setStateListener { _, s -> states += s }
        timeline.setProgressListener { _, cur, dur -> progress = cur to dur }
        timeline.setPlayCompleteListener { completed = true }
        timeline.prepare(1_000_000)
        timeline.play()
        waitFor("timeline completion") { completed }
        assertEquals(listOf(AudioTimeline.STATE_PREPARED, AudioTimeline.STATE_PLAYED), states)
        // The last progress pairs the range end, 1200000 µs, with the full timeline duration of
        // 2000000, not the range length.
        assertEquals(1_200_000L to 2_000_000L, progress)
    }

    /**
     * Builds a composition from the timeline's exported config, writes to out and blocks in
     * waitFor until onFinish or onError fires. It returns the error, or null on success.
     */
    private fun render(timeline: AudioTimeline, out: File): AudioErr? {
        val comp = AudioEditKit.getInstance().createComposition()
        var finished = false
        var err: AudioErr? = null
        comp.setCompositionListener(object : AudioComposition.OnCompositionListener {
            override fun onCancel(composition: AudioComposition) {}
            override fun onError(composition: AudioComposition, e: AudioErr) { err = e }
            override fun onFinish(composition: AudioComposition) { finished = true }
            override fun onProgress(composition: AudioComposition, progress: Float) {}
            override fun onStart(composition: AudioComposition) {}
        })
        comp.loadConfig(timeline.exportConfig())
        comp.setOutPath(out.path)
        comp.prepare()
        comp.start()
        waitFor("export") { finished || err != null }
        return err
    }

    @Test
    fun cutRendersTrimWithFadeAndTimeRange() {
        val timeline = AudioEditKit.getInstance().createTimeline()
        val clip = timeline.addTrack().appendClip(rampWav().path, 0, 2_000_000)
        // The trim keeps 0.5 s to 1.5 s of the ramp, frames 4000 to 11999. The timeline therefore
        // lasts 1000000 µs, and the output has 8000 samples.
        clip.setTrimInOut(500_000, 1_500_000, false)
        clip.setFadeInDurationUs(100_000)
        assertEquals(1_000_000L, timeline.durationUs)
        assertEquals(100_000L, timeline.getTrack(0).getClipAtIndex(0).fadeInDurationUs)
        val out = File(tmp.root, "cut.wav")
        assertEquals(null, render(timeline, out))
        val s = readWav(out)
        assertEquals(8000, s.size)
        // Sample 0 is 0 because the fade starts from silence. Sample 800 is at 0.1 s, where the
        // 100 ms fade has ended, giving 4000 + 800. The last sample is 4000 + 7999.
        assertEquals(0, s[0].toInt())
        assertEquals(2200, s[400].toInt()) // (4000 + 400) at half the fade-in
        assertEquals(4800, s[800].toInt())
        assertEquals(11999, s[7999].toInt())

        // The range 0.25 s to 0.5 s of the trimmed timeline yields 0.25 × 8000 = 2000 samples. The
        // first is trimmed frame 2000, which holds 4000 + 2000 = 6000, well past the fade.
        timeline.setTimeRangeUs(250_000, 500_000)
        assertEquals(null, render(timeline, out))
        val r = readWav(out)
        assertEquals(2000, r.size)
        assertEquals(6000, r[0].toInt())
    }

    @Test
    fun mergeOfTwoRatesAndAnErrorOnNonAudio() {
        val timeline = AudioEditKit.getInstance().createTimeline()
        val track = timeline.addTrack()
        track.appendClip(rampWav().path, 0, 2_000_000)
        // The second clip is stereo at 16000 Hz and is played at half volume.
        track.appendClip(stereoWav().path, 0, 1_000_000).setVolume(0.5f)
        val out = File(tmp.root, "merge.wav")
        assertEquals(null, render(timeline, out))
        val s = readWav(out, channels = 2)
        assertEquals(3 * 16000 * 2, s.size) // 3 s at 16000 Hz stereo
        assertEquals(1000, s[2 * 2000].toInt()) // 0.125 s: frame 1000 of the 8000 Hz file, left
        // In interleaved output, index 2n is frame n's left sample. Frame 40000 is 2.5 s, inside
        // the stereo clip, where half volume turns 1000 and −1000 into 500 and −500.
        assertEquals(500, s[2 * 40000].toInt())
        assertEquals(-500, s[2 * 40000 + 1].toInt())

        val bad = AudioEditKit.getInstance().createTimeline()
        bad.addTrack().appendClip(tmp.newFile("c.wav").apply { writeText("not audio") }.path, 0, 1_000_000)
        // One non-audio clip makes the whole render end in onError with CODE_LOAD_FAILURE.
        assertEquals(AudioErr.CODE_LOAD_FAILURE, render(bad, File(tmp.root, "bad.wav"))!!.code)
    }

    companion object {
        /** Runs the main looper until [done], failing after a minute (a hang). */
        fun waitFor(what: String, done: () -> Boolean) {
            // Each round idles the main looper so posted listener callbacks run. It then checks
            // the one-minute deadline and sleeps 10 ms, giving work off the main thread time to
            // advance.
            val end = System.currentTimeMillis() + 60_000
            while (!done()) {
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
                Thread.sleep(10)
            }
        }

        fun writeWav(f: File, rate: Int, channels: Int, frames: Int, sample: (Int, Int) -> Int): File {
            // The buffer is a 44-byte header plus frames × channels × 2 data bytes. The ramp file,
            // for example, has 16000 × 1 × 2 = 32000 data bytes.
            val b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + frames * channels * 2).put("WAVEfmt ".toByteArray())
            // In the standard WAV layout, 16 is the fmt chunk length and 1 the PCM format tag. The
            // byte rate is rate × channels × 2.
            b.putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate).putInt(rate * channels * 2)
            b.putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(frames * channels * 2)
            // Samples are interleaved channel by channel within each frame. toShort() keeps only
            // the low 16 bits, so sample values must stay within −32768 to 32767; the ramp peaks
            // at 15999.
            for (i in 0 until frames) for (c in 0 until channels) b.putShort(sample(i, c).toShort())
            f.writeBytes(b.array())
            return f
        }

        /** Interleaved samples of a 16-bit WAV with a 44-byte header. */
        fun readWav(f: File, channels: Int = 1): ShortArray {
            val b = ByteBuffer.wrap(f.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
            // Offset 22 is the header's channel-count field, so a render with a different channel
            // count fails here.
            assertEquals(channels, b.getShort(22).toInt())
            b.position(44)
            // Everything after byte 44 is taken as samples, two bytes each.
            return ShortArray(b.remaining() / 2) { b.short }
        }
    }
}
