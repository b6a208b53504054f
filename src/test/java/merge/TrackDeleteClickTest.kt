package merge

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.ui.AudioTracksFragment
import app.ui.MultiActionClickListener
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** MultiActionClickListener kind 1 on the multi-track editor (hosted in a plain activity): deletes the selected piece. */
@RunWith(RobolectricTestRunner::class)
class TrackDeleteClickTest {
    @Test
    fun deletesTheSelectedPieceAsOneUndoStep() {
        val app = RuntimeEnvironment.getApplication()
        val file = writeWav(File(app.cacheDir, "song.wav"), 8000, 1, 16000) { i, _ -> i }
        val song = Song().apply { path = file.path; title = "song"; duration = 2000 }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioTracksFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(AudioTracksFragment.KEY_SONGS, arrayListOf(song)) }
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val editor = fragment.binding.trackEditor
        waitFor("tracks") { editor.audioFragments.size == 1 && fragment.viewModel.loading.value == false }
        val x = editor.valueToPosition(editor.startValue + 100)
        val y = editor.trackStartPosition + 10
        val t = SystemClock.uptimeMillis()
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(0, editor.selectedIndex())

        MultiActionClickListener(fragment, 1).onClick(fragment.binding.btnDelete)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, editor.audioFragments.size)
        assertEquals(0, fragment.viewModel.trackDataMap.size)
        fragment.viewModel.undo()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fragment.viewModel.trackDataMap.size)
    }
}
