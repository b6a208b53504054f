/*
 * Runs the multi-track view model's jobs with songs written as WAV files and listed in the
 * in-memory MediaStore. Both of the model's event flows are collected on the main dispatcher into
 * one list that tests search after idling the looper. Loads wait for the loaded event and the
 * loading flag; exports go through CutSongAction and wait for its first callback. The checks trace
 * sample values of the saved or mixed file back to the source frames.
 */
package editor

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import app.ringtone.CheckStorageCoroutine
import app.ringtone.CutSongAction
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import com.norletix.audioedit.AudioErr
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vg.TrackDataHolder
import java.io.File

/** The multi-track editor's jobs through its view model: load, cut with a fade, undo/redo, save; mix; a bad file. */
@RunWith(RobolectricTestRunner::class)
class TracksEditorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStoreProvider
    private lateinit var vm: AudioTracksViewModel
    /**
     * Events from both flows in arrival order; filled only when the main looper runs.
     */
    private val events = ArrayList<Any>()

    @Before
    fun setUp() {
        media = MediaStoreProvider.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        vm = AudioTracksViewModel()
        // Collected on the main dispatcher, so events land only when the main looper is idled or
        // waited on.
        CoroutineScope(Dispatchers.Main).launch { vm.events.collect { events += it } }
        CoroutineScope(Dispatchers.Main).launch { vm.trackEvents.collect { events += it } }
    }

    /** A song file on the shared storage, listed in MediaStore and read back as the app reads it. */
    private fun song(name: String, write: (File) -> File): Song {
        val file = write(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).apply { parentFile!!.mkdirs() })
        // The row duration is 2000 ms whatever the file length.
        val id = media.addSong(file.path, name, 2000)
        return app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", arrayOf("$id"), null)!!.use {
            it.moveToFirst(); SongCursorReader.read(it)
        }.apply { generateInstanceId() }
    }

    /** 2 s, 8000 Hz mono; frame i holds i. */
    private fun ramp(name: String) = song(name) { writeWav(it, 8000, 1, 16000) { i, _ -> i } }

    private fun load(vararg songs: Song) {
        vm.loadSongs(app, songs.toList())
        // Both are needed: the event comes from one flow and the loading flag is a separate value.
        waitFor("waveforms") { events.any { it is AudioTracksViewModel.TrackEvents.TracksLoadedEvent } && vm.loading.value == false }
    }

    /**
     * Returns the success flag and error handed to the callbacks; done is set by the first
     * callback.
     */
    private fun export(path: String, songs: List<Song>): Pair<Boolean?, AudioErr?> {
        var result: Boolean? = null
        var err: AudioErr? = null
        var done = false
        CutSongAction(vm, app, path, 0, 0, 0, songs, { done = true }, {}, { ok, _ -> result = ok }, { err = it }).invoke()
        waitFor("export") { done }
        return result to err
    }

    @Test
    fun cutWithFadeUndoneAndRedoneIsSavedToTheTrimmedOutputs() {
        val song = ramp("ramp.wav")
        load(song)
        // 2 s in microseconds.
        assertEquals(2_000_000L, vm.trackDataMap[0L]!!.endUs)

        // Keeps 500 to 1500 ms of the song as the piece, a 1 s timeline.
        vm.updateTrack(TrackDataHolder.TrackItem(song.path, 500, 1500, -1, 0, song.instanceId), true)
        // A 100 ms fade-in; with the cut this makes two undo steps.
        vm.updateFade(0L, 100_000L, 0L)
        val edited = vm.trackDataMap[0L]
        assertTrue(vm.undo())
        assertEquals(0L, vm.trackDataMap[0L]!!.fadeInUs)
        assertTrue(vm.undo())
        assertEquals(2_000_000L, vm._timeline.durationUs)
        // Only the two edits can be undone; a third undo reports false, and redo likewise stops
        // after two.
        assertFalse(vm.undo())
        assertTrue(vm.redo())
        assertTrue(vm.redo())
        assertFalse(vm.redo())
        assertEquals(edited, vm.trackDataMap[0L])
        // Redoing the cut brings the timeline back to 1 s.
        assertEquals(1_000_000L, vm._timeline.durationUs)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.any { it is AudioTracksViewModel.TrackEvents.TrackDataUndoAction })
        assertTrue(events.any { it == AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(edited!!) })

        val out = File(FileUtils.tempAudioDir, "cut.wav").path
        // Export is run only after the storage check for this output passes.
        assertTrue(runBlocking { CheckStorageCoroutine(app, vm, out, 128_000, 8000, 1).checkStorage() })
        assertEquals(true to null, export(out, listOf(song)))
        // The cut starts at frame 4000, so output sample i holds 4000 + i times the fade gain; the
        // 100 ms fade covers 800 samples.
        val s = readWav(File(out))
        assertEquals(8000, s.size)
        // Gain is zero at the start of the fade.
        assertEquals(0, s[0].toInt())
        assertEquals(2200, s[400].toInt()) // (4000 + 400) at half the fade-in
        // At 800 the fade is over: 4000 + 800.
        assertEquals(4800, s[800].toInt())
        // The last sample is source frame 11999, just before the 1500 ms end at frame 12000.
        assertEquals(11999, s[7999].toInt())

        val (saved, folder) = media.rows().last()
        assertEquals("Music/${FileUtils.appName}/AudioTrim" to "cut.wav", folder to File(saved).name)
        // The copy in MediaStore has the same bytes as the export.
        assertTrue(File(out).readBytes().contentEquals(File(saved).readBytes()))
    }

    @Test
    fun playPreviewsTheEditAndReportsItsState() {
        val song = ramp("play.wav")
        load(song)
        // A 200 ms piece from 500 to 700 ms.
        vm.updateTrack(TrackDataHolder.TrackItem(song.path, 500, 700, -1, 0, song.instanceId), true)
        vm.togglePlay()
        waitFor("playing") { vm.isPlaying() }
        vm.togglePlay()
        waitFor("paused") { !vm.isPlaying() }
    }

    @Test
    fun mixOfTwoSongsIsOneFile() {
        val a = ramp("a.wav")
        // 1 s of constant 1000 next to the 2 s ramp.
        val b = song("b.wav") { writeWav(it, 8000, 1, 8000) { _, _ -> 1000 } }
        load(a, b)
        assertEquals(2, vm._timeline.trackCount)
        val out = File(FileUtils.mixDir, "mix.wav").path
        assertEquals(true to null, export(out, listOf(a, b)))
        val s = readWav(File(out))
        // The mix is as long as the longer track, 16000 samples.
        assertEquals(16000, s.size)
        // Both tracks sound at frame 100, so the values add: 100 + 1000.
        assertEquals(1000 + 100, s[100].toInt())
        // Past the 1 s song only the ramp is left.
        assertEquals(9000, s[9000].toInt())
    }

    @Test
    fun aSongThatIsNotAudioEndsInTheErrorMessage() {
        val bad = song("bad.wav") { it.apply { writeText("not audio") } }
        load(bad)
        assertTrue(vm.currentSongs().isEmpty())
        assertEquals(0, vm._timeline.trackCount)
        // The message is formatted with "1".
        assertTrue(events.contains(AudioTracksViewModel.TrackEvents.ErrorMessageEvent(app.getString(bravevel.mp3cutter.musiceditor.R.string.audio_file_damaged, "1"))))
    }
}
