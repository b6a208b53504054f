package editor

import android.Manifest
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
    @Test
    fun pieceIsDeletedUndoneCutAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        val media = MediaStoreProvider.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val file = writeWav(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.wav")
            .apply { parentFile!!.mkdirs() }, 8000, 1, 16000) { i, _ -> i }
        val id = media.addSong(file.path, "song", 2000)
        val song = app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", arrayOf("$id"), null)!!
            .use { it.moveToFirst(); SongCursorReader.read(it) }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioTracksFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(AudioTracksFragment.KEY_SONGS, arrayListOf(song)) }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val editor = fragment.binding.trackEditor
        waitFor("tracks") { editor.audioFragments.size == 1 && fragment.viewModel.loading.value == false }

        // tap the middle of the piece
        val x = editor.valueToPosition(editor.startValue + 100)
        val y = editor.trackStartPosition + 10
        val t = SystemClock.uptimeMillis()
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(0, editor.selectedIndex())

        fragment.binding.btnDelete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, editor.audioFragments.size)
        assertEquals(0, fragment.viewModel._timeline.trackCount)
        fragment.binding.btnUndo.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, editor.audioFragments.size)

        // select it again and drag its end from 2 s to 1 s: the cut range
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, x, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x, y, 0))
        val end = editor.valueToPosition(editor.startValue + 2000)
        val to = editor.valueToPosition(editor.startValue + 1000)
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, end - 2, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, to - 2, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to - 2, y, 0))
        assertEquals(1_000L, fragment.viewModel.trackDataMap[0L]!!.endUs / 1000)
        assertEquals(1_000_000L, fragment.viewModel._timeline.durationUs)

        fragment.binding.btnSave.performClick()
        waitFor("saved") { ShadowToast.getTextOfLatestToast()?.startsWith("Saved to") == true }
        val (saved, folder) = media.rows().last()
        assertTrue(folder!!.endsWith("AudioTrim"))
        assertEquals(8000 * 2 + 44L, File(saved).length())
    }
}
