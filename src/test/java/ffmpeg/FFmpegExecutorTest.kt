/*
 * Runs commands through FFmpegExecutor on WAV files written by writeWav and reads the output back
 * with readWav. The merge test posts its progress to a main-looper Handler, so the looper is idled
 * before the recorded messages are checked. The cut test calls the static execute directly and
 * checks its Boolean result.
 */
package ffmpeg

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import command.AudioCommandBuilder
import dev.android.player.framework.data.model.Song
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The merge path: AudioCommandBuilder's commands run through FFmpegExecutor on WAV files. */
@RunWith(RobolectricTestRunner::class)
class FFmpegExecutorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun mergeCutsFadesAndOverlapsSongs() {
        // 2 s at 8000 Hz mono, frame i = i; 1 s at 16000 Hz stereo, 1000 / -1000
        val a = writeWav(tmp.newFile("a.wav"), 8000, 1, 16000) { i, _ -> i }
        val b = writeWav(tmp.newFile("b.wav"), 16000, 2, 16000) { _, c -> if (c == 0) 1000 else -1000 }
        val first = Song().apply {
            path = a.path
            // The cut keeps 0.5 s to 1.5 s of a, so the first song lasts 1 s, and its last 0.25 s
            // lies under the start of b.
            trimSegments = mutableListOf(Song.TrimSegment(500, 1500))
            fadeIn = 0.1f
            overlap = 0.25f
        }
        val second = Song().apply { path = b.path }
        val messages = mutableListOf<Pair<Int, Any?>>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Only what 1002 is recorded with arg1; every other message is recorded with obj,
                // so the final (1112, 0) entry carries its 0 in obj.
                messages += msg.what to (if (msg.what == 1002) msg.arg1 else msg.obj)
            }
        }
        val executor = FFmpegExecutor(handler)
        executor.merge(RuntimeEnvironment.getApplication(), listOf(first, second), "merged.wav")
        // Idling the main looper delivers the messages the merge posted to the handler.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(9012 to null, messages.first())
        assertEquals(1002 to 100, messages[messages.size - 2])
        assertEquals(1112 to 0, messages.last())
        val s = readWav(File(executor.outputPath!!), channels = 2)
        assertEquals(2 * 77175, s.size) // 1 s + 1 s - 0.25 s overlap at 44100 Hz
        assertEquals(0, s[0].toInt()) // fade-in starts silent
        assertEquals(8000f, s[2 * 22050].toFloat(), 1f) // 0.5 s into the cut = source 1.0 s
        // Frame 33075 is 0.75 s in, where b starts under the last 0.25 s of a: a's source is at
        // 1.25 s, which is frame 10000, and b adds +1000 on the left and -1000 on the right.
        assertEquals(11000f, s[2 * 33075].toFloat(), 1f) // overlap: 10000 + 1000 left
        assertEquals(9000f, s[2 * 33075 + 1].toFloat(), 1f) // 10000 - 1000 right
        assertEquals(1000, s[2 * 50000].toInt()) // second song alone
    }

    @Test
    fun probeCutFailsOnNonAudio() {
        val text = tmp.newFile("c.mp3").apply { writeText("not audio") }
        val wav = writeWav(tmp.newFile("d.wav"), 8000, 1, 8000) { i, _ -> i }
        assertFalse(FFmpegExecutor.execute(AudioCommandBuilder.build(text.path, arrayOf(floatArrayOf(0f, 0.1f)), File(tmp.root, "o1.wav").path, "")))
        val out = File(tmp.root, "o2.wav")
        // The pair reads as a start of 0.5 s and a length of 0.1 s: 800 mono samples are 0.1 s at
        // the source's 8000 Hz, and the first one holds 4000, which is source frame 4000.
        assertTrue(FFmpegExecutor.execute(AudioCommandBuilder.build(wav.path, arrayOf(floatArrayOf(0.5f, 0.1f)), out.path, "")))
        val s = readWav(out)
        assertEquals(800, s.size)
        assertEquals(4000, s[0].toInt())
    }
}
