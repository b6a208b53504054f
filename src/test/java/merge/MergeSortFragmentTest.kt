package merge

import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.MergeSortFragment
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.MergeAudioSeekBar
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import editor.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.time.Duration

/** The merge screen's fragment, hosted behind AudioMergeActivity's guards in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class MergeSortFragmentTest {
    @Test
    fun dragPreviewThenMergeSavesTheSongsInTheNewOrder() {
        MediaStoreProvider.install()
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.getExternalFilesDir(null), "picked").apply { mkdirs() }
        val songs = listOf("x" to 1000, "y" to 2000).map { (name, value) ->
            Song().apply {
                path = writeWav(File(dir, "$name.wav"), 44100, 2, 44100) { _, _ -> value }.path
                title = name
                duration = 1000
            }
        }
        val fragment = MergeSortFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("", ArrayList(songs)) }
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.binding!!.mergeList
        list.measure(0, 0); list.layout(0, 0, 320, 1000)
        assertEquals(2, list.adapter!!.itemCount)

        val drag = fragment.DragCallback()
        drag.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)
        drag.clearView(list, list.findViewHolderForAdapterPosition(0)!!)
        assertEquals(listOf("y", "x"), MultiTrackPlayer.songs.map { it.title })

        // the player bar previews the merge: progress over the total
        val bar = fragment.binding!!.playerView.findViewById<MergeAudioSeekBar>(R.id.progressBar)!!
        assertEquals(2000L, bar.maxProgress)
        fragment.binding!!.playerView.findViewById<View>(R.id.btnPlay)!!.performClick()
        assertTrue(MultiTrackPlayer.isPlaying)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        assertTrue(bar.getCurrentProgress() in 1..2000)
        fragment.binding!!.playerView.findViewById<View>(R.id.btnPlay)!!.performClick()
        assertTrue(!MultiTrackPlayer.isPlaying)

        fragment.viewModel.titleText = "both"
        fragment.binding!!.btnMerge.performClick()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        while (ShadowMediaScannerConnection.getSavedPaths().none { it.contains("AudioMerge") } && System.currentTimeMillis() < end) {
            looper.idle(); Thread.sleep(20)
        }
        looper.idle()
        val out = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FileUtils.appName + "/AudioMerge/" + fragment.viewModel.targetFileName)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.absolutePath))
        val s = readWav(out, channels = 2)
        assertEquals(2 * 88200, s.size)
        assertEquals(2000, s[2 * 44000].toInt())
        assertEquals(1000, s[2 * 44200].toInt())
    }
}
