/*
 * Tests RingtoneSelectionActivity started with an empty intent: the outputs tab's order, sorting
 * through the bottom sheet and release of the synced song list, plus a file from the system picker
 * returned as the result. Songs are real 100-byte files added to the media store through
 * Providers, and the song list is resynced before the screen opens. Waits go through a shared
 * Screens that lays out each added screen.
 */
package ringtones

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.ui.RingtoneDeviceFragment
import app.ui.RingtoneOutputsFragment
import app.ui.SongSortBottomSheet
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import songs.Providers
import java.io.File

/** The ringtone selection screen (not guarded) with its outputs and device tabs, after the app's audio sync (as at start). */
@RunWith(RobolectricTestRunner::class)
class SelectionScreenTest {
    /**
     * Parses the blank animation synchronously into Lottie under the key "asset_" for each test
     * instance, before any screen is built.
     */
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }
    /**
     * Both values are made per test instance, so each test starts from a fresh media store handle.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val media = Providers.media()

    /**
     * Creates the directory when missing, writes a 100-byte file named after the title and adds it
     * to the store with that title and date added; returns the song's uri.
     */
    private fun song(dir: String, title: String, dateAdded: Long) =
        Providers.addSong(media, File(dir, "$title.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }.path, title, dateAdded)

    private val screens = Screens()

    private fun settle(done: () -> Boolean) = screens.settle(done)

    /**
     * Looks in the child fragments of the activity's first fragment for a page of type T. It
     * returns null until that page exists, so it can be polled inside settle.
     */
    private inline fun <reified T : Fragment> page(selection: RingtoneSelectionActivity): T? =
        selection.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.filterIsInstance<T>()?.firstOrNull()

    /**
     * Children that are not audio rows are skipped, so only song titles are returned, in screen
     * order.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull {
        (list.getChildAt(it) as? BaseAudioItemView)?.getMBinding()?.tvTitle?.text?.toString()
    }

    /**
     * alpha (added 1) and zeta (added 2) are in the music directory and device is in app storage.
     * The outputs tab must show only the first two, newest first: zeta, alpha. After choosing the
     * sheet's second entry they must read alpha, zeta.
     */
    @Test
    fun theOutputsTabListsTheAppsOutputsNewestFirstAndSortsByName() {
        song(FileUtils.musicDir, "alpha", 1)
        song(FileUtils.musicDir, "zeta", 2)
        song(app.filesDir.path, "device", 3)
        // Resyncs the song list after the songs are added, so the screen reads all three.
        Providers.resyncSongList()
        // Counts the synced list's observers before the screen opens, as the baseline for after it
        // is destroyed.
        val syncObservers = Providers.observers(AudioSyncUtil.syncedAudios)
        val controller = Robolectric.buildActivity(RingtoneSelectionActivity::class.java, Intent()).setup()
        val selection = controller.get().also { screens.add(it) }
        // More than one row means both outputs are laid out before their order is read.
        settle { (page<RingtoneOutputsFragment>(selection)?.binding?.rvAudios?.childCount ?: 0) > 1 }
        val outputs = page<RingtoneOutputsFragment>(selection)!!
        assertEquals(listOf("zeta", "alpha"), titles(outputs.binding.rvAudios))

        outputs.binding.sort.performClick()
        settle { outputs.childFragmentManager.fragments.isNotEmpty() }
        val sheet = outputs.childFragmentManager.fragments.filterIsInstance<SongSortBottomSheet>().single()
        (sheet.requireView() as ViewGroup).getChildAt(1).performClick()
        // Sorting can apply after the click returns, so this waits until alpha comes first.
        settle { titles(outputs.binding.rvAudios).firstOrNull() == "alpha" }
        assertEquals(listOf("alpha", "zeta"), titles(outputs.binding.rvAudios))

        // Closed, the screen lets go of the synced song list.
        controller.pause().stop().destroy()
        // An equal observer count means destroying the screen removed every observer it had added.
        assertEquals(syncObservers, Providers.observers(AudioSyncUtil.syncedAudios))
    }

    /**
     * The device tab's recent-folder action must start an ACTION_GET_CONTENT picker. The uri it
     * returns then becomes the screen's OK result: RESULT_PATH holds the uri string and
     * RESULT_MODE holds b, the title the song was stored with.
     */
    @Test
    fun aFilePickedInTheSystemPickerGoesBackAsTheResult() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val uri = song(app.filesDir.path, "b", 1)
        Providers.resyncSongList()
        val selection = Robolectric.buildActivity(RingtoneSelectionActivity::class.java, Intent()).setup().get().also { screens.add(it) }
        // Switches to tab 1, the device tab, once the tabs exist.
        screens.openTab(selection, 1)
        settle { page<RingtoneDeviceFragment>(selection)?.isResumed == true }

        page<RingtoneDeviceFragment>(selection)!!.binding.recentFolder.performClick()
        val picker = shadowOf(selection).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Answers the picker's request with OK and the song's uri, as the system picker would.
        shadowOf(selection).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle { selection.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(selection).resultCode)
        assertEquals(uri.toString(), shadowOf(selection).resultIntent.getStringExtra(RingtoneSelectionActivity.RESULT_PATH))
        assertEquals("b", shadowOf(selection).resultIntent.getStringExtra(RingtoneSelectionActivity.RESULT_MODE))
    }
}
