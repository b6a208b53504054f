/*
 * Drives the single-song cut screen through its views, with the song written as a WAV file and
 * listed in the in-memory MediaStore before the fragment is added. Each test hosts the fragment,
 * waits for the waveform or the ready flag, then drags the handles, clicks buttons and tips, and
 * checks the cursor, the pieces, the saved file or the activity's state. Saving and loading run
 * off the main thread, so results are polled with waitFor and the main looper is idled before
 * reading view state. The first-run and play tips, and the format picker, are dialogs or views
 * found through the activity's decor view.
 */
package editor

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.ui.util.prefs
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import ui.AudioCutFragment
import java.io.File

/** The single-song cut screen hosted in a plain FragmentActivity: the range dragged between the handles is saved
 *  to the trimmed outputs and opened in the editor, with a piece added at the play cursor after it; a preview's end
 *  leaves the cursor at the range's start, a pause inside a piece at the place heard there; the output format is
 *  asked on the first save, the first-run tips and the play tip show once, leaving with an unsaved piece is told
 *  once; a file that is not audio closes the screen. */
@RunWith(RobolectricTestRunner::class)
class CutFragmentTest {
    /**
     * The application whose content resolver and permissions every hosted screen uses.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Installed once per test instance; JUnit builds a new instance for each test, so every test
     * starts with an empty audio table.
     */
    private val media = MediaStoreProvider.install()

    /**
     * Returns the activity and the fragment it hosts, after the song has been read back from
     * MediaStore the way the app reads it.
     */
    private fun host(name: String, write: (File) -> File): Pair<FragmentActivity, AudioCutFragment> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // The writer gets a file in the public Music directory and returns the file it wrote,
        // which may be the same one.
        val file = write(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).apply { parentFile!!.mkdirs() })
        // The row's duration is set to 2000 ms whatever the writer put in the file.
        val id = media.addSong(file.path, name, 2000)
        val song = app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", arrayOf("$id"), null)!!
            .use { it.moveToFirst(); SongCursorReader.read(it) }
        // setup() runs the activity to the resumed state, so commitNow below attaches the
        // fragment's views at once.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioCutFragment().apply { arguments = Bundle().apply { putParcelable(StringDecoder.decode("", ""), song) } }
        // commitNow makes the fragment's binding usable as soon as host returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    // The once-shown flags outlive a test's application
    @Before
    fun clearShown() {
        // Without clearing, a tip dismissed in one test stays hidden in the next, and tipAction
        // would find nothing to click.
        prefs.edit().clear().commit()
    }

    /**
     * One down, one move and one up at y 10 within the same gesture, 50 ms apart; the move jumps
     * straight to the target x.
     */
    private fun drag(view: android.view.View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10f, 0))
    }

    @Test
    fun draggedRangeIsSavedToTheTrimmedOutputsAndOpened() {
        // 2 s at 8000 Hz mono
        val (_, fragment) = host("song.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i % 20000 } }
        val editor = fragment.binding.cutEditorView
        waitFor("waveform") { editor.wave != null }
        // 20 bars for 2000 ms, one bar per 100 ms.
        assertEquals(20, editor.wave!!.size)
        assertEquals("00:00" to "00:02", fragment.binding.startLabel.text.toString() to fragment.binding.endLabel.text.toString())

        // One pixel inside the start handle so the touch grabs it; the end handle is grabbed one
        // pixel inside from the right below.
        drag(editor, editor.xOf(0) + 1, editor.xOf(500))
        drag(editor, editor.xOf(2000) - 1, editor.xOf(1500))
        assertEquals(500L to 1500L, editor.startMs to editor.endMs)

        saveAs(fragment)
        // The saved 1 s range gives 10 bars, so the editor has reloaded the new file rather than
        // the source.
        waitFor("saved song opened") { editor.wave!!.size == 10 }
        // rows() is ordered by _id, so the last row is the one the save inserted.
        val (saved, folder) = media.rows().last()
        assertEquals(saved, fragment.viewModel.inputSong.path)
        // the trimmed outputs' folder
        assertEquals("Music/${FileUtils.appName}/AudioTrim", folder)
        // 1000 ms of range at 8000 Hz mono is 8000 samples.
        assertEquals(8000, readWav(File(saved)).size)
    }

    /** The first save asks for the output format (the engine here writes WAV only); the second saves without asking. */
    private fun saveAs(fragment: AudioCutFragment) {
        // The first click shows the format picker and clickOnItem(0) picks its first entry.
        fragment.binding.btnSave.performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(picker).clickOnItem(0)
        fragment.binding.btnSave.performClick()
        // Still the same dialog after the second click, so no new picker was shown.
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * The action view of whichever tip is showing; null once no tip is on screen.
     */
    private fun tipAction(activity: FragmentActivity) = activity.window.decorView.findViewById<android.view.View>(R.id.action)

    @Test
    fun aPieceAddedAtThePlayCursorIsSavedAfterTheRange() {
        // Each sample is half its frame index, so a saved sample tells which source frame it came
        // from.
        val (_, fragment) = host("song.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i / 2 } }
        val editor = fragment.binding.cutEditorView
        waitFor("waveform") { editor.wave != null }
        drag(editor, editor.xOf(0) + 1, editor.xOf(500))
        drag(editor, editor.xOf(2000) - 1, editor.xOf(1500))
        // the cursor is at 0: the piece ends where the range starts
        fragment.binding.anchorView.performClick()
        saveAs(fragment)
        // 1 s of range plus a 0.5 s piece gives 15 bars of 100 ms.
        waitFor("saved song opened") { editor.wave!!.size == 15 }
        val saved = readWav(File(fragment.viewModel.inputSong.path))
        // 8000 range samples plus 4000 piece samples.
        assertEquals(12000, saved.size)
        // Saved sample 0 is frame 4000 (the range start at 500 ms) halved, 2000; sample 8000 opens
        // the piece, taken from frame 0, which holds 0.
        assertEquals((4000 / 2).toShort() to 0.toShort(), saved[0] to saved[8000])
    }

    @Test
    fun aPreviewsEndLeavesTheCursorAtTheRangesStartWhereThePieceGoes() {
        val (activity, fragment) = host("song.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i % 20000 } }
        val editor = fragment.binding.cutEditorView
        waitFor("waveform") { fragment.viewModel.isReady }
        // Dismisses the first-run tips so the drags reach the editor.
        tipAction(activity).performClick()
        drag(editor, editor.xOf(0) + 1, editor.xOf(500))
        // The range is 500 to 800 ms, 300 ms long.
        drag(editor, editor.xOf(2000) - 1, editor.xOf(800))
        fragment.binding.btnPlay.performClick()
        // The first play click shows the play tip; its action opens the format picker, answered
        // with the first entry.
        tipAction(activity).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // each playing state kept: a busy machine may play the whole preview between two looks
        val playing = ArrayList<Boolean>().also { states -> fragment.tracks.timelineState.observeForever { states += it.playing.isPlaying } }
        fragment.binding.btnPlay.performClick()
        // Waits until a playing state was seen and the latest one is stopped.
        waitFor("played to the end") { true in playing && !playing.last() }
        shadowOf(Looper.getMainLooper()).idle()
        // After the preview ends the cursor goes back to the range's start, 500 ms.
        assertEquals(500L, editor.cursorMs)
        fragment.binding.anchorView.performClick()
        assertEquals(500L, editor.viewModel.pieces!!.last()!!.startTime)
        // paused inside that piece, heard after the range's 300 ms: the cursor and the next piece stand where it is heard
        fragment.binding.btnPlay.performClick()
        // 400 ms on the timeline is past the 300 ms range, so playback is inside the piece.
        waitFor("in the piece") { fragment.tracks._timeline.currentTimeUs >= 400_000 }
        fragment.binding.btnPlay.performClick()
        waitFor("paused") { !fragment.binding.btnPlay.isSelected }
        shadowOf(Looper.getMainLooper()).idle()
        // Timeline position minus the range's 300 ms is the time into the piece, which starts at
        // 500 ms; at 450_000 µs that gives 500 + 450 - 300 = 650.
        val heard = 500 + fragment.tracks._timeline.currentTimeUs / 1000 - 300
        assertEquals(heard, editor.cursorMs)
        fragment.binding.anchorView.performClick()
        assertEquals(heard, editor.viewModel.pieces!!.last()!!.startTime)
    }

    @Test
    fun theTipsShowOnceAndThePlayTipAsksTheFormatBeforePlaying() {
        val (activity, fragment) = host("song.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i % 20000 } }
        waitFor("waveform") { fragment.viewModel.isReady }
        // The first-run tips are up as soon as the song is ready.
        assertNotNull(activity.window.decorView.findViewById(R.id.tips_bg))
        tipAction(activity).performClick()
        assertNull(activity.window.decorView.findViewById(R.id.tips_bg))

        // A second activity and fragment; the tips' flag in the preferences keeps the tips from
        // showing again.
        val (again, second) = host("other.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i % 20000 } }
        waitFor("waveform") { second.viewModel.isReady }
        assertNull(again.window.decorView.findViewById(R.id.tips_bg))
        // The first play click shows the play tip instead of playing.
        second.binding.btnPlay.performClick()
        tipAction(again).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // The format picked from the play tip becomes the screen's output format.
        assertEquals("wav", second.viewModel.outputFormat)
        assertNull(tipAction(again))
        // Now that a format is set, play starts at once and the next click pauses.
        second.binding.btnPlay.performClick()
        waitFor("playing") { second.tracks.isPlaying() }
        second.binding.btnPlay.performClick()
        waitFor("paused") { !second.tracks.isPlaying() }
    }

    @Test
    fun leavingWithAnUnsavedPieceIsToldOnce() {
        val (activity, fragment) = host("song.wav") { writeWav(it, 8000, 1, 16000) { i, _ -> i % 20000 } }
        waitFor("waveform") { fragment.viewModel.isReady }
        tipAction(activity).performClick()
        // Adds a piece that is not saved yet.
        fragment.binding.anchorView.performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press is held back and a tip shows instead of closing.
        assertFalse(activity.isFinishing)
        // Confirming the tip's action lets the screen close.
        tipAction(activity).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFileThatIsNotAudioClosesTheScreen() {
        // The writer replaces the content with text, so decoding fails.
        val (activity, fragment) = host("bad.wav") { it.apply { writeText("not audio") } }
        waitFor("error") { activity.isFinishing }
        // The message shown is the one the model shows for an unreadable file.
        assertEquals(activity.getString(0x7f130090), ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.viewModel.isReady)
        // Save stays disabled when no waveform was loaded.
        assertFalse(fragment.binding.btnSave.isEnabled)
    }
}
