/*
 * Drives AudioMergeViewModel from picked WAV songs to a saved merge. The main test reorders,
 * trims, fades and overlaps songs, builds MultiTrackPlayer's timeline, merges, and checks the
 * saved file, the scan, the media store row and the samples. The other tests cover three cases: an
 * overlap without the pro flag opens BillingActivity and leaves the temp folder unchanged, a
 * deleted source is named in a dialog, and an unreadable source ends in a toast.
 */
package merge

import android.app.AlertDialog
import android.os.Environment
import android.os.Looper
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import dev.editor.billing.activity.BillingActivity
import editor.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Collections

/** Merging picked songs through AudioMergeViewModel: the commands, the FFmpeg run, the save into the merge folder. */
@RunWith(RobolectricTestRunner::class)
class MergeFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun song(name: String, seconds: Int, sample: (Int) -> Int) = Song().apply {
        // Each song is a 44100 Hz stereo WAV under picked in the app's external files folder, with
        // its duration set in ms to match its length.
        val dir = File(app.getExternalFilesDir(null), "picked").apply { mkdirs() }
        path = writeWav(File(dir, "$name.wav"), 44100, 2, 44100 * seconds) { i, _ -> sample(i) }.path
        title = name
        duration = seconds * 1000
    }

    /** Runs the main looper until [done] (or 60 s): the FFmpeg run and the save go through other threads. */
    private fun idleUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(20)
        }
        looper.idle()
    }

    @Test
    fun mergesReorderedTrimmedFadedOverlappedSongs() {
        val store = MediaStoreProvider.install()
        val a = song("a", 2) { 1000 }
        val b = song("b", 3) { it / 44 } // about the millisecond
        val c = song("c", 1) { 3000 }
        val vm = AudioMergeViewModel()
        vm.addSongs(arrayListOf(a, b, c))

        // the user drags b to the top, cuts it to 0-0.5 s and 1.5-2.5 s, fades a in over 0.5 s, overlaps b and a by 0.25 s
        Collections.swap(vm.songList, 0, 1)
        b.trimSegments = mutableListOf(Song.TrimSegment(0, 500), Song.TrimSegment(1500, 2500))
        vm.updateSong(b)
        a.fadeIn = 0.5f
        b.overlap = 0.25f
        b.hasOverlap = true
        // buildTimeline takes the reordered songList, so MultiTrackPlayer.songs comes out as b, a,
        // c, and that list is what startMerge receives.
        MultiTrackPlayer.buildTimeline(vm.songList)
        assertEquals(listOf("b", "a", "c"), MultiTrackPlayer.songs.map { it.title })
        // Trimmed, b keeps 0.5 + 1 = 1.5 s. Adding a's 2 s and c's 1 s and taking off the 0.25 s
        // overlap gives 1.5 + 2 + 1 - 0.25 = 4.25 s.
        assertEquals(4250L, MultiTrackPlayer.getTotalDuration())

        vm.titleText = "merged"
        w0.pro = true // overlap is for pro users
        try {
            vm.startMerge(app, MultiTrackPlayer.songs, true)
        } finally {
            w0.pro = false
        }
        // The save counts as done once the media scanner has been handed a path in the AudioMerge
        // folder.
        idleUntil { ShadowMediaScannerConnection.getSavedPaths().any { it.contains("AudioMerge") } }

        // the merge folder on the shared storage (FileUtils.mergeDir, here resolved in this test's storage)
        val out = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FileUtils.appName + "/AudioMerge/" + vm.targetFileName)
        assertTrue(out.path, out.isFile)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.absolutePath))
        // listed with the merger outputs: the media store row of the AudioMerge folder
        assertEquals(listOf(out.path to "Music/" + FileUtils.appName + "/AudioMerge"), store.rows())
        val s = readWav(out, channels = 2)
        // at(t) reads the left sample of the frame t seconds in, since the samples interleave two
        // channels.
        fun at(seconds: Double) = s[2 * (seconds * 44100).toInt()].toInt()
        assertEquals(4.25 * 44100, s.size / 2.0, 1.0)
        fun b(seconds: Double) = (seconds * 44100).toInt() / 44.0
        assertEquals(b(0.4), at(0.4).toDouble(), 1.0) // b's first piece
        assertEquals(b(1.6), at(0.6).toDouble(), 1.0) // b's second piece starts at 1.5 s
        // Output 1.375 s is 0.875 s into b's second piece, which is source 2.375 s. It is also
        // 0.125 s into a, which starts at 1.5 - 0.25 = 1.25 s, so a quarter of its 0.5 s fade-in
        // gives 1000 / 4 = 250.
        assertEquals(b(2.375) + 250.0, at(1.375).toDouble(), 3.0) // overlap: b's end and a fading in
        // a's fade-in ends at 1.75 s and b ends at 1.5 s, so only a sounds at 2.0 s; a runs to
        // 3.25 s, and c fills 3.25 s to 4.25 s.
        assertEquals(1000, at(2.0)) // a alone
        assertEquals(3000, at(3.5)) // c
    }

    @Test
    fun overlapWithoutProOpensTheBillingPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val a = song("a", 1) { 1000 }.apply { overlap = 0.5f; hasOverlap = true }
        val vm = AudioMergeViewModel()
        vm.addSongs(arrayListOf(a, song("b", 1) { 2000 }))

        // list() is null when the folder does not exist, and orEmpty counts that as empty; equal
        // sets after the call show nothing was written there.
        val before = File(FileUtils.tempAudioDir).list()?.toSet().orEmpty()
        vm.startMerge(activity, vm.songList, true)
        assertEquals(BillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(before, File(FileUtils.tempAudioDir).list()?.toSet().orEmpty())
    }

    @Test
    fun mergeOfADeletedSourceShowsTheMissingFile() {
        val a = song("a", 1) { 1000 }
        val b = song("b", 1) { 2000 }
        val vm = AudioMergeViewModel()
        vm.addSongs(arrayListOf(a, b))
        // The delete comes after addSongs, so b stays in the list while its file is missing.
        File(b.path).delete()

        vm.startMerge(app, vm.songList, true)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.merge_missing_files, "b"), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a"), vm.songList.map { it.title })
    }

    @Test
    fun failedMergeEndsInTheErrorMessage() {
        val a = song("a", 1) { 1000 }
        val b = song("b", 1) { 2000 }
        // The file keeps its path but no longer holds audio, so the missing-file check passes and
        // the failure comes later.
        File(b.path).writeText("not audio")
        val vm = AudioMergeViewModel()
        vm.addSongs(arrayListOf(a, b))
        val before = File(FileUtils.mergeDir).list()?.toSet().orEmpty()

        vm.startMerge(app, vm.songList, true)
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.cannot_generate_file), ShadowToast.getTextOfLatestToast())
        assertEquals(before, File(FileUtils.mergeDir).list()?.toSet().orEmpty())
    }
}
