/*
 * Drives the multi-track editor screen by touches on its track view and clicks on its buttons,
 * with one WAV song listed in the in-memory MediaStore and loaded before each test. Touch
 * positions come from the view's value-to-position mapping, so the tests name times in ms and not
 * pixels. Changes are checked in the view model's track data and timeline, and saves by the toast,
 * the latest MediaStore row and the samples of the written file. Deletions and undo post work to
 * the main looper, which is idled before views are read.
 */
package editor

import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.SeekBar
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.FadeDialogFragment
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.ui.AudioTracksFragment
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The multi-track editor screen hosted in a plain FragmentActivity: a song's piece is tapped, deleted, brought
 *  back by undo, cut by dragging its end and saved. */
@RunWith(RobolectricTestRunner::class)
class TracksFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = MediaStoreProvider.install()

    /** The editor hosted with one song of [frames] frames at 8000 Hz mono (frame i holds [sample]), its piece loaded. */
    private fun host(frames: Int, sample: (Int) -> Int = { it }): Pair<FragmentActivity, AudioTracksFragment> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val file = writeWav(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.wav")
            .apply { parentFile!!.mkdirs() }, 8000, 1, frames) { i, _ -> sample(i) }
        val id = media.addSong(file.path, "song", frames / 8)
        val song = app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", arrayOf("$id"), null)!!
            .use { it.moveToFirst(); SongCursorReader.read(it) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioTracksFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(AudioTracksFragment.KEY_SONGS, arrayListOf(song)) }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Returns only after the single piece is on screen and loading has finished.
        waitFor("tracks") { fragment.binding.trackEditor.audioFragments.size == 1 && fragment.viewModel.loading.value == false }
        return activity to fragment
    }

    /** Taps the middle of the first piece. */
    private fun tapPiece(fragment: AudioTracksFragment) {
        val editor = fragment.binding.trackEditor
        // 100 ms into the piece and 10 px below the track's top edge.
        val x = editor.valueToPosition(editor.startValue + 100)
        val y = editor.trackStartPosition + 10
        val t = SystemClock.uptimeMillis()
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun pieceIsDeletedUndoneCutAndSaved() {
        val (_, fragment) = host(16000)
        val editor = fragment.binding.trackEditor

        tapPiece(fragment)
        assertEquals(0, editor.selectedIndex())

        fragment.binding.btnDelete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting the only piece also removes its track.
        assertEquals(0, editor.audioFragments.size)
        assertEquals(0, fragment.viewModel._timeline.trackCount)
        fragment.binding.btnUndo.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, editor.audioFragments.size)

        // select it again and drag its end from 2 s to 1 s: the cut range
        tapPiece(fragment)
        val y = editor.trackStartPosition + 10
        val t = SystemClock.uptimeMillis()
        val end = editor.valueToPosition(editor.startValue + 2000)
        val to = editor.valueToPosition(editor.startValue + 1000)
        // Two pixels inside the right edge at 2 s, so the touch grabs that edge; it is moved to 1
        // s.
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, end - 2, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, to - 2, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to - 2, y, 0))
        // endUs in microseconds, 1_000_000 for 1 s.
        assertEquals(1_000L, fragment.viewModel.trackDataMap[0L]!!.endUs / 1000)
        assertEquals(1_000_000L, fragment.viewModel._timeline.durationUs)

        fragment.binding.btnSave.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast()?.startsWith("Saved to") == true }
        val (saved, folder) = media.rows().last()
        assertTrue(folder!!.endsWith("AudioTrim"))
        // 1 s at 8000 Hz with 2-byte samples is 16000 bytes, plus a 44-byte WAV header.
        assertEquals(8000 * 2 + 44L, File(saved).length())
    }

    @Test
    fun draggingThePiecesStartTrimsItWhereItStands() {
        val (_, fragment) = host(16000)
        val editor = fragment.binding.trackEditor
        tapPiece(fragment)
        val y = editor.trackStartPosition + 10
        val t = SystemClock.uptimeMillis()
        val start = editor.valueToPosition(editor.startValue)
        val to = editor.valueToPosition(editor.startValue + 500)
        // Two pixels inside the left edge at 0 ms, moved to 500 ms.
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start + 2, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to + 2, y, 0))
        // Checked before the up event, while the drag is still under way.
        assertEquals(500L, editor.lineTime - editor.startValue) // the marker follows the left edge
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to + 2, y, 0))
        val data = fragment.viewModel.trackDataMap[0L]!!
        // The start and the offset into the source both move by 500 ms, so the piece keeps source
        // 500 to 2000 ms.
        assertEquals(500L to 500L, data.startUs / 1000 to data.offsetUs / 1000) // the right edge stays at 2 s
    }

    @Test
    fun previewThatReachesItsEndShowsPausedAtTheStart() {
        // 2400 frames at 8000 Hz.
        val (_, fragment) = host(2400) // 0.3 s
        fragment.binding.btnPlay.performClick()
        waitFor("playing") { fragment.binding.btnPlay.isSelected }
        waitFor("paused at the end") { !fragment.binding.btnPlay.isSelected }
        assertFalse(fragment.viewModel.isPlaying())
        // After playing to the end the timeline is back at 0.
        assertEquals(0L, fragment.viewModel._timeline.currentTimeUs)
    }

    @Test
    fun pieceFadedThroughTheDialogIsSavedWithItsFades() {
        val (_, fragment) = host(8000) { 10000 } // 1 s at one level
        tapPiece(fragment)
        fragment.binding.btnFade.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<FadeDialogFragment>().single()
        val bar = dialog.requireView().findViewById<SeekBar>(R.id.fadeInSeekBar)
        // Calls the listener directly, as a user's drag to step 5 would.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 5, true) // 0.5 s
        dialog.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(500_000L, fragment.viewModel.trackDataMap[0L]!!.fadeInUs)
        // The fade is an undoable step.
        assertTrue(fragment.binding.btnUndo.isEnabled)

        fragment.binding.btnSave.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast()?.startsWith("Saved to") == true }
        // The latest row is the saved file.
        val s = readWav(File(media.rows().last().first))
        assertEquals(0, s[0].toInt())
        // 2000 samples is 0.25 s, halfway through the 0.5 s fade, so about half of 10000.
        assertEquals(5000.0, s[2000].toDouble(), 50.0) // halfway through the fade-in
        // 6000 samples is 0.75 s, past the fade, at full level.
        assertEquals(10000, s[6000].toInt())
    }

    @Test
    fun leavingWithAnEditAsksAndConfirmingCleansUp() {
        val (activity, fragment) = host(8000)
        tapPiece(fragment)
        // Deleting the piece makes an unsaved edit.
        fragment.binding.btnDelete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A file put in the temporary audio folder so the cleanup can be seen.
        val leftover = File(FileUtils.tempAudioDir, "song_123.wav").apply { parentFile!!.mkdirs(); writeText("render") }

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // With an edit pending, back shows a dialog instead of closing.
        assertFalse(activity.isFinishing)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming deletes the temporary file and then the screen closes.
        waitFor("cleaned up") { !leftover.exists() }
        assertTrue(activity.isFinishing)
    }
}
