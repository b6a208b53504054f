/*
 * Drives the merge screen's per-row settings dialog under Robolectric and checks what its controls
 * change, down to the samples of the saved merge. openMergeScreen hosts a MergeSortFragment with
 * two constant-value songs and lays out its list, so row() can reach a row and openSettings can
 * click its effects button. drag() moves a bar through its shadow listener, and the tests read the
 * result back from fragment.viewModel.songList, the row icon, the started activity or the decoded
 * output file. The overlap test ends on the billing page instead of a merge, and two tests build
 * MergeSettingDialog or MergeToolbarTipsView directly in a bare activity.
 */
package merge

import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import app.progress.MergeSettingDialog
import app.ui.AudioMergeClickListener
import app.ui.MergeSortFragment
import app.ui.MultiActionClickListener
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.view.MergeAudioItemView
import bravevel.mp3cutter.musiceditor.view.tips.MergeToolbarTipsView
import com.norletix.audioedit.EngineWrapperTest.Companion.readWav
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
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
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/** The merge settings (fade in, fade out, overlap) opened from a row of the merge screen, hosted in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class MergeSettingDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the main looper's shadow again instead of keeping one from
     * construction.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Writes two 1 s stereo 44100 Hz WAVs, "x" at 1000 and "y" at 2000 in every sample, and passes
     * them to the fragment as its argument list.
     */
    private fun openMergeScreen(): Pair<FragmentActivity, MergeSortFragment> {
        val dir = File(app.getExternalFilesDir(null), "picked").apply { mkdirs() }
        val songs = listOf("x" to 1000, "y" to 2000).map { (name, value) ->
            Song().apply {
                path = writeWav(File(dir, "$name.wav"), 44100, 2, 44100) { _, _ -> value }.path
                title = name
                duration = 1000
            }
        }
        val fragment = MergeSortFragment().apply { arguments = Bundle().apply { putParcelableArrayList("", ArrayList(songs)) } }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A RecyclerView creates no view holders until it is measured and laid out, and row()
        // would then find nothing at positions 0 and 1.
        fragment.binding!!.mergeList.apply { measure(0, 0); layout(0, 0, 320, 1000) }
        return activity to fragment
    }

    /**
     * Only valid after openMergeScreen's layout pass, because the holder lookup is asserted
     * non-null.
     */
    private fun row(fragment: MergeSortFragment, position: Int) =
        fragment.binding!!.mergeList.findViewHolderForAdapterPosition(position)!!.itemView as MergeAudioItemView

    /** Clicks a row's effects button and hands back the settings dialog it opens. */
    private fun openSettings(activity: FragmentActivity, row: MergeAudioItemView): MergeSettingDialog {
        assertEquals(View.VISIBLE, row.mBinding.effectsBtn.visibility)
        row.mBinding.effectsBtn.performClick()
        looper.idle()
        // The dialog is found by its class's simple name as tag; the cast throws if the click
        // added no such fragment.
        return activity.supportFragmentManager.findFragmentByTag(MergeSettingDialog::class.java.simpleName) as MergeSettingDialog
    }

    /** Moves a bar as a finger does: the value changes, then the finger lifts. */
    private fun drag(dialog: MergeSettingDialog, id: Int, progress: Int) {
        val bar = dialog.requireView().findViewById<SeekBar>(id)
        // The listener is read from the shadow and called by hand, so the change arrives bracketed
        // by the start and stop of a touch, as it would from a finger.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onStopTrackingTouch(bar)
    }

    @Test
    fun fadeInSetInTheRowSettingsIsMerged() {
        MediaStoreProvider.install()
        val (activity, fragment) = openMergeScreen()
        val dialog = openSettings(activity, row(fragment, 0))
        // Progress 5 gives fadeIn 0.5f, so each step of the bar is worth 0.1 s.
        drag(dialog, R.id.fadeInSeekbar, 5) // 0.5 s
        assertEquals(0.5f, fragment.viewModel.songList[0].fadeIn, 0.001f)
        // Only the song of the row whose dialog is open takes the fade; the second song keeps 0.
        assertEquals(0f, fragment.viewModel.songList[1].fadeIn, 0.001f)

        dialog.requireView().findViewById<View>(R.id.close).performClick()
        looper.idle()
        assertTrue(!dialog.isAdded)

        fragment.viewModel.titleText = "faded"
        // Position 0 is passed to the listener, and the click is sent with the merge button as its
        // view.
        MultiActionClickListener(fragment, 0).onClick(fragment.binding!!.btnMerge) // the save button
        // Polls for up to 60 s, running the main looper every 20 ms, until a scanned path contains
        // "AudioMerge".
        val end = System.currentTimeMillis() + 60000
        while (ShadowMediaScannerConnection.getSavedPaths().none { it.contains("AudioMerge") } && System.currentTimeMillis() < end) {
            looper.idle(); Thread.sleep(20)
        }
        looper.idle()
        val out = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), FileUtils.appName + "/AudioMerge/" + fragment.viewModel.targetFileName)
        val s = readWav(out, channels = 2)
        // Frames are interleaved stereo, so index 2 * 4410 is frame 4410, or 0.1 s; a linear 0.5 s
        // fade gives 0.1 / 0.5 * 1000 = 200, within 3.
        assertEquals(200.0, s[2 * 4410].toDouble(), 3.0) // 0.1 s into a 0.5 s fade in of 1000
        // Frame 30000 (about 0.68 s) is past the fade at the full 1000, and frame 60000 (about
        // 1.36 s) falls inside the second song's 2000.
        assertEquals(1000, s[2 * 30000].toInt())
        assertEquals(2000, s[2 * 60000].toInt())
    }

    @Test
    fun overlapIsMarkedProAndItsMergeOpensTheBillingPage() {
        val (activity, fragment) = openMergeScreen()
        val dialog = openSettings(activity, row(fragment, 0))
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.ic_pro).visibility)
        // Progress 3 becomes an overlap of 0.3f, by the same 0.1 per step as the fade bar.
        drag(dialog, R.id.overlapSeekbar, 3)
        val first = fragment.viewModel.songList[0]
        assertEquals(0.3f, first.overlap, 0.001f)
        assertTrue(first.hasOverlap)
        // Any overlap on the song switches the row's effects icon to ic_effects_on.
        assertEquals(R.drawable.ic_effects_on, shadowOf(row(fragment, 0).mBinding.effectsBtn.drawable).createdFromResId)

        // With an overlap set, the merge click starts BillingActivity instead of saving.
        AudioMergeClickListener(fragment).onClick(null)
        assertEquals(BillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun proUsersSeeNoLockAndOverlapCanBeHidden() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The finally block puts w0.pro back to false, so the flag set here does not carry into
        // other tests.
        w0.pro = true
        try {
            val dialog = MergeSettingDialog()
            dialog.show(activity.supportFragmentManager, "pro")
            looper.idle()
            assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.ic_pro).visibility)
            assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.overlapSeekbar).visibility)
        } finally {
            w0.pro = false
        }
        // KEY_HIDE_OVERLAP set to true hides the overlap bar, value, label and pro icon together.
        val hidden = MergeSettingDialog().apply { arguments = Bundle().apply { putBoolean(MergeSettingDialog.KEY_HIDE_OVERLAP, true) } }
        hidden.show(activity.supportFragmentManager, "hidden")
        looper.idle()
        for (id in listOf(R.id.overlapSeekbar, R.id.overlapValue, R.id.overlapLabel, R.id.ic_pro)) {
            assertEquals(View.GONE, hidden.requireView().findViewById<View>(id).visibility)
        }
        hidden.requireView().findViewById<View>(R.id.help).performClick()
        assertEquals(FAQActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun toolbarTipsQuestionOpensTheMergeFaq() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The tips view is built on its own in the bare activity; its title text and its question
        // button are checked without any merge screen.
        val tips = MergeToolbarTipsView(activity).apply { setToolbarTitle("Merge") }
        assertEquals("Merge", tips.findViewById<android.widget.TextView>(R.id.toolbar_title).text.toString())
        tips.findViewById<View>(R.id.question).performClick()
        assertEquals(FAQActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
