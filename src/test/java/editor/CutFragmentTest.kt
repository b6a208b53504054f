package editor

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import strings.StringDecoder
import ui.AudioCutFragment
import java.io.File

/** The single-song cut screen hosted in a plain FragmentActivity: the range dragged between the handles is saved
 *  to the trimmed outputs and opened in the editor; a file that is not audio closes the screen. */
@RunWith(RobolectricTestRunner::class)
class CutFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = MediaStoreProvider.install()

    private fun host(name: String, write: (File) -> File): Pair<FragmentActivity, AudioCutFragment> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val file = write(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).apply { parentFile!!.mkdirs() })
        val id = media.addSong(file.path, name, 2000)
        val song = app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", arrayOf("$id"), null)!!
            .use { it.moveToFirst(); SongCursorReader.read(it) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioCutFragment().apply { arguments = Bundle().apply { putParcelable(StringDecoder.decode("", ""), song) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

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
        assertEquals(20, editor.wave!!.size)
        assertEquals("00:00" to "00:02", fragment.binding.startLabel.text.toString() to fragment.binding.endLabel.text.toString())

        drag(editor, editor.xOf(0) + 1, editor.xOf(500))
        drag(editor, editor.xOf(2000) - 1, editor.xOf(1500))
        assertEquals(500L to 1500L, editor.startMs to editor.endMs)

        fragment.binding.btnSave.performClick()
        waitFor("saved song opened") { editor.wave!!.size == 10 }
        val (saved, folder) = media.rows().last()
        assertEquals(saved, fragment.viewModel.inputSong.path)
        // the trimmed outputs' folder
        assertEquals("Music/${FileUtils.appName}/AudioTrim", folder)
        assertEquals(8000, readWav(File(saved)).size)
    }

    @Test
    fun aFileThatIsNotAudioClosesTheScreen() {
        val (activity, fragment) = host("bad.wav") { it.apply { writeText("not audio") } }
        waitFor("error") { activity.isFinishing }
        assertEquals(activity.getString(0x7f130090), ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.viewModel.isReady)
        assertFalse(fragment.binding.btnSave.isEnabled)
    }
}
