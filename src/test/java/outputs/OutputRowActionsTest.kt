/*
 * Exercises an output row's more-actions sheet, long press and multi-manager bar on the trim tab
 * of OutputTabsFragment. openTrimTab seeds two silent WAVs in the trim folder, syncs the song list
 * and sets up the activity, then keeps the trim page in page; rows() waits until that page's views
 * and songs both reach a count. press() opens a row's sheet and clicks the action with a given
 * title. guarded() stops a details or delete dialog before its view is made, using the Shown
 * exception, and hands the fragment back so its song or listener can be used directly.
 * Screens.settle paces every wait.
 */
package outputs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.delete.dialog.DeleteSongDialog
import app.progress.RenameDialog
import app.progress.SongDetailFragment
import app.ui.BaseAudioFragment
import app.ui.OutputTabsFragment
import app.ui.PlayerFragment
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.activity.MultiManagerActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.MoreActionItem
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import dialog.SongDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import ringtones.Screens
import songs.Providers
import java.io.File

/** An output row's more actions, from the output tabs (MainActivity's home page 1) hosted in an AppCompatActivity. */
@RunWith(RobolectricTestRunner::class)
class OutputRowActionsTest {
    /**
     * Thrown from a pre-attach callback to leave the looper run at once, carrying the fragment
     * that was about to attach.
     */
    private class Shown(val fragment: Fragment) : RuntimeException()

    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    /**
     * The activity is built but not set up until openTrimTab, after the songs exist and the theme
     * is set.
     */
    private val activity = controller.get()
    private val screens = Screens().apply { add(activity) }
    /**
     * Set by openTrimTab; rows() and the tests read it only after that call.
     */
    private lateinit var page: PlayerFragment

    /** The trim tab with two songs, b.wav (newest) on top. */
    private fun openTrimTab(): List<BaseAudioItemView> {
        val media = Providers.media()
        listOf("a.wav", "b.wav").forEachIndexed { i, name ->
            val file = writeWav(File(FileUtils.trimDir, name).apply { parentFile!!.mkdirs() }, 8000, 1, 800) { _, _ -> 0 }
            Providers.addSong(media, file.path, name, 100L + i)
        }
        // Synced before setup, so the tabs built next already see both files.
        AudioSyncUtil.sync(activity)
        // The Material Components theme is set before setup so the views inflated afterward can
        // use it.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        controller.setup()
        val tabs = OutputTabsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tabs).commitNow()
        tabs.selectPage(1)
        page = tabs.pagerAdapter.getFragment(1) as PlayerFragment
        return rows(2)
    }

    private fun rows(count: Int): List<BaseAudioItemView> {
        val list = { page.binding.recyclerView.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as BaseAudioItemView } } }
        // Waits until the page is added and both its shown rows and its song list have exactly
        // count entries.
        screens.settle { page.isAdded && list().size == count && page.songs.size == count }
        return list()
    }

    /** Presses the row's more icon, then the sheet's action named [title]. */
    private fun press(row: BaseAudioItemView, title: String) {
        row.mBinding.moreButton.performClick()
        var sheet: SongDialog? = null
        // Waits until the fragment tagged "SongDialog" exists and its dialog has been created.
        screens.settle { sheet = activity.supportFragmentManager.findFragmentByTag("SongDialog") as? SongDialog; sheet?.dialog != null }
        // Walks the view tree depth-first and collects every MoreActionItem.
        fun find(v: View): List<MoreActionItem> = if (v is MoreActionItem) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it)) } else emptyList()
        // single() throws when no item, or more than one, carries the title.
        find(sheet!!.dialog!!.window!!.decorView).single { it.findViewById<TextView>(com.applovin.mediation.R.id.title).text == title }.performClick()
    }

    /**
     * The guarded dialog that the next looper run would show, stopped at its attach and taken off again: its guard
     * ends the process once its view is made.
     */
    private fun guarded(fm: FragmentManager = activity.supportFragmentManager): Fragment {
        val stop = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is SongDetailFragment || f is DeleteSongDialog) throw Shown(f)
            }
        }
        // Registered non-recursively, so only fragments of this manager reach the callback.
        fm.registerFragmentLifecycleCallbacks(stop, false)
        try {
            shadowOf(Looper.getMainLooper()).idle()
        } catch (e: Shown) {
            // The stopped fragment is removed and the callback dropped, so later looper runs do
            // not throw.
            fm.beginTransaction().remove(e.fragment).commitNow()
            fm.unregisterFragmentLifecycleCallbacks(stop)
            return e.fragment
        }
        // Reached when the looper ran dry without either dialog attaching.
        throw AssertionError("no guarded dialog")
    }

    @Test
    fun moreRenamesAndSharesTheRowsSong() {
        val row = openTrimTab()[0]
        // The newest file, b.wav, is on top.
        assertEquals("b.wav", row.song!!.title)
        press(row, "Rename")
        var rename: RenameDialog? = null
        screens.settle { rename = activity.supportFragmentManager.findFragmentByTag("RenameDialog") as? RenameDialog; rename?.binding != null }
        // The rename field shows the title without its extension.
        assertEquals("b", rename!!.binding!!.nameEdit.text.toString())
        // Its OK refuses every name (a hidden prefix): the rename it would run.
        rename!!.renameTo("c")
        // The renamed file keeps its place at the top, ahead of a.wav.
        screens.settle { page.songs.map { File(it.path).name } == listOf("c.wav", "a.wav") }
        assertEquals(listOf("c.wav", "a.wav"), page.songs.map { File(it.path).name })

        ShadowEnvironment.setExternalStorageDirectory(File(FileUtils.musicDir).parentFile!!.parentFile!!.toPath())
        // Row 1 is a.wav, shared alone with ACTION_SEND.
        press(rows(2)[1], "Share")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("a.wav", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)

        // A long press opens the multi-manager on this tab's list.
        rows(2)[0].mBinding.itemRoot.performLongClick()
        // Page 1 of the multi-manager matches the trim tab the press came from.
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra(MultiManagerActivity.EXTRA_PAGE, -1))
    }

    @Test
    fun moreShowsDetailsAndDeletesTheRowsSong() {
        val rows = openTrimTab()
        press(rows[0], "Details")
        // Row 0, b.wav, is the song the details fragment was opened for.
        assertEquals("b.wav", (guarded() as SongDetailFragment).getSong()!!.title)

        press(rows[1], "Delete")
        val delete = guarded() as DeleteSongDialog
        // Behind its guard, its delete button hands the song to its listener.
        delete.listener!!.onDeleteClick(listOf(page.songs[1]))
        screens.settle { page.songs.size == 1 }
        assertEquals(listOf("b.wav"), page.songs.map { File(it.path).name })
        assertFalse(File(FileUtils.trimDir, "a.wav").exists())
    }

    @Test
    fun longPressOpensTheMultiManagerWhoseBarActsOnTwoSelectedRows() {
        com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_")
        openTrimTab()[0].mBinding.itemRoot.performLongClick()
        // The manager is built from the intent the long press started.
        val manager = Robolectric.buildActivity(MultiManagerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        screens.add(manager)
        // Lambdas, so each read follows the manager's current fragment and rows.
        val list = { manager.fragment as BaseAudioFragment }
        val rows = { (list().view as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as BaseAudioItemView } } }
        val tap = { id: Int -> manager.findViewById<View>(id).performClick() }
        screens.settle { list().view != null && rows().size == 2 && list().songs.size == 2 }
        // Clicks row 0, then row 1, waiting each time for the count to reach i + 1.
        for (i in 0..1) rows()[i].mBinding.itemRoot.performClick().also { screens.settle { list().getSelectedCount() == i + 1 } }
        // Selection keeps click order: b.wav, then a.wav.
        assertEquals(listOf("b.wav", "a.wav"), list().getSelectedSongs().map { it.title })

        ShadowEnvironment.setExternalStorageDirectory(File(FileUtils.musicDir).parentFile!!.parentFile!!.toPath())
        tap(R.id.btn_share)
        val send = shadowOf(manager).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared streams keep the same order as the selection.
        assertEquals(listOf("b.wav", "a.wav"), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment })
        // The merge screen's list and "from" extras share one hidden key (both ""), so its list is not checked.
        tap(R.id.btn_merge)
        assertEquals(AudioMergeActivity::class.java.name, shadowOf(manager).nextStartedActivity.component!!.className)

        rows()[0].mBinding.itemRoot.performClick()
        screens.settle { list().getSelectedCount() == 1 }
        // With one row selected, select all brings the count to 2.
        tap(R.id.select_all)
        screens.settle { list().getSelectedCount() == 2 }
        assertEquals(2, list().getSelectedCount())
        tap(R.id.btn_delete)
        val delete = guarded(manager.supportFragmentManager) as DeleteSongDialog
        // The delete listener receives the song list from the dialog's own arguments.
        delete.listener!!.onDeleteClick(delete.requireArguments().getParcelableArrayList("", Song::class.java)!!)
        screens.settle { list().songs.isEmpty() && rows().isEmpty() }
        assertTrue(list().songs.isEmpty() && rows().isEmpty() && listOf("a.wav", "b.wav").none { File(FileUtils.trimDir, it).exists() })
        tap(R.id.iv_back)
        // The back button finishes the manager.
        assertTrue(manager.isFinishing)
    }
}
