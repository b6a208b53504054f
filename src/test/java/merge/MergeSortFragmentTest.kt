/*
 * Runs the merge screen's fragment in a plain FragmentActivity and checks the merged file it saves
 * after reordering, adding or losing a song. song() writes a constant-value 1 s stereo WAV, host()
 * installs MediaStoreProvider and commits the fragment with the songs as its arguments, and
 * merge() presses Merge and waits until the media scanner has seen the output path before decoding
 * it. Between host() and merge(), each test changes the list through the drag callback, the add
 * button's picker result or the missing-file dialog. It then checks MultiTrackPlayer.songs, the
 * player bar's total, and sample values on either side of each song boundary.
 */
package merge

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.MergeSortFragment
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import org.robolectric.shadows.ShadowAlertDialog
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.MergeAudioSeekBar
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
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
    private val app = RuntimeEnvironment.getApplication()

    /** A 1 s stereo song at 44100 Hz whose every sample is [value]. */
    private fun song(name: String, value: Int) = Song().apply {
        val dir = File(app.getExternalFilesDir(null), "picked").apply { mkdirs() }
        path = writeWav(File(dir, "$name.wav"), 44100, 2, 44100) { _, _ -> value }.path
        title = name
        duration = 1000
    }

    private fun host(songs: List<Song>): Pair<FragmentActivity, MergeSortFragment> {
        MediaStoreProvider.install()
        val fragment = MergeSortFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("", ArrayList(songs)) }
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    /** Taps Merge and waits for the saved file; its samples. */
    private fun merge(fragment: MergeSortFragment): ShortArray {
        // A title from nanoTime keeps each merge's target file distinct, so the wait cannot be met
        // by an earlier test's output.
        fragment.viewModel.titleText = "out" + System.nanoTime()
        fragment.binding!!.btnMerge.performClick()
        // A lambda, so every poll rebuilds the path from targetFileName as it stands at that
        // moment.
        val out = { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FileUtils.appName + "/AudioMerge/" + fragment.viewModel.targetFileName) }
        // Waits for this exact absolute path among the media scanner's saved paths, not just for
        // any merge output.
        waitFor("merged") { ShadowMediaScannerConnection.getSavedPaths().contains(out().absolutePath) }
        return readWav(out(), channels = 2)
    }

    @Test
    fun dragPreviewThenMergeSavesTheSongsInTheNewOrder() {
        val (_, fragment) = host(listOf(song("x", 1000), song("y", 2000)))
        val list = fragment.binding!!.mergeList
        // Measure and layout make the list create view holders, which the drag below looks up by
        // position.
        list.measure(0, 0); list.layout(0, 0, 320, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        // first run: the sort tips on the first row's handle, until their action
        shadowOf(Looper.getMainLooper()).idle()
        fragment.sortTips!!.contentView.findViewById<View>(R.id.action).performClick()
        assertEquals(null, fragment.sortTips)

        val drag = fragment.DragCallback()
        // Moving position 1 onto 0 and then clearing the view makes the player's song order follow
        // the list: y first, then x.
        drag.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(0)!!)
        drag.clearView(list, list.findViewHolderForAdapterPosition(0)!!)
        assertEquals(listOf("y", "x"), MultiTrackPlayer.songs.map { it.title })

        // the player bar previews the merge: progress over the total
        val bar = fragment.binding!!.playerView.findViewById<MergeAudioSeekBar>(R.id.progressBar)!!
        // The bar's maximum is the sum of both songs' 1000 ms durations.
        assertEquals(2000L, bar.maxProgress)
        fragment.binding!!.playerView.findViewById<View>(R.id.btnPlay)!!.performClick()
        assertTrue(MultiTrackPlayer.isPlaying)
        // Ten 10 ms steps of the looper let playback advance, so progress lands between 1 and the
        // 2000 total.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        assertTrue(bar.getCurrentProgress() in 1..2000)
        fragment.binding!!.playerView.findViewById<View>(R.id.btnPlay)!!.performClick()
        assertTrue(!MultiTrackPlayer.isPlaying)

        val s = merge(fragment)
        // Two 1 s stereo songs make 2 * 88200 samples.
        assertEquals(2 * 88200, s.size)
        assertEquals(2000, s[2 * 44000].toInt())
        // Frame 44000 lies just before the 44100 boundary and holds y's 2000; frame 44200 lies
        // just after it, in x's 1000.
        assertEquals(1000, s[2 * 44200].toInt())
    }

    @Test
    fun songAddedFromTheAddButtonIsMerged() {
        val (activity, fragment) = host(listOf(song("x", 1000), song("y", 2000)))
        val z = song("z", 3000)
        fragment.binding!!.playerView.findViewById<View>(R.id.btnAdd)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AudioPickActivity::class.java.name, picker.intent.component?.className)
        // The picker's OK result carries song z, which is appended after x and y.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, AudioPickActivity.result(arrayListOf(z)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("x", "y", "z"), MultiTrackPlayer.songs.map { it.title })

        val s = merge(fragment)
        // Three 1 s songs give 3 * 44100 frames, twice that in stereo samples; frame 132000 is in
        // the third song (88200 to 132300), so it holds 3000.
        assertEquals(2 * 3 * 44100, s.size)
        assertEquals(3000, s[2 * 132000].toInt())
    }

    @Test
    fun mergeWhoseSourceWasDeletedSavesTheOthersAfterOk() {
        val songs = listOf(song("x", 1000), song("y", 2000), song("z", 3000))
        val (_, fragment) = host(songs)
        // y's file is removed before Merge, so the merge finds one source missing and shows its
        // dialog.
        File(songs[1].path).delete()
        fragment.binding!!.btnMerge.performClick()
        // Confirming drops the missing song from the player, the list and the bar total, and no
        // merge is awaited here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("x", "z"), MultiTrackPlayer.songs.map { it.title })
        assertEquals(2, fragment.binding!!.mergeList.adapter!!.itemCount)
        // Only x and z remain, so the total falls to 2 * 1000 ms.
        assertEquals(2000L, fragment.binding!!.playerView.findViewById<MergeAudioSeekBar>(R.id.progressBar)!!.maxProgress)

        val s = merge(fragment)
        assertEquals(2 * 88200, s.size)
        assertEquals(1000, s[2 * 44000].toInt())
        // Around the 44100-frame boundary the samples go from x's 1000 straight to z's 3000, with
        // nothing of y between them.
        assertEquals(3000, s[2 * 44200].toInt())
    }
}
