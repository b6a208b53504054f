/*
 * Tests the device tab of the ringtone selection screen: its sort sheet, folder narrowing, and the
 * path returned from search. song() writes a small file under filesDir/dir and adds it to the
 * media store. devicePage() resyncs the song list, launches RingtoneSelectionActivity, opens tab 1
 * and waits for the RingtoneDeviceFragment to resume. Each test then waits for the item titles
 * shown in rvAudios to settle before checking them.
 */
package ringtones

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ringtone.AudioCutViewModelBase
import app.ui.RingtoneDeviceFragment
import app.ui.SongSortBottomSheet
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import songs.Providers
import java.io.File

/** The device tab of the ringtone selection screen: its sort button and its folder filter. */
@RunWith(RobolectricTestRunner::class)
class DevicePageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = Providers.media()
    private val screens = Screens()

    /**
     * BLANK_ANIMATION is cached under "asset_" before any screen is built.
     */
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }

    /**
     * Writes 100 zero bytes at filesDir/dir/title.mp3 and returns what Providers.addSong gives
     * back, which the search test uses as the song's uri.
     */
    private fun song(dir: String, title: String, dateAdded: Long) =
        Providers.addSong(media, File(app.filesDir, "$dir/$title.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }.path, title, dateAdded)

    private fun settle(done: () -> Boolean) = screens.settle(done)

    /**
     * Children that are not item views are skipped, so only song rows give titles.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull {
        (list.getChildAt(it) as? BaseAudioItemView)?.getMBinding()?.tvTitle?.text?.toString()
    }

    private fun devicePage(): RingtoneDeviceFragment {
        Providers.resyncSongList()
        val selection = Robolectric.buildActivity(RingtoneSelectionActivity::class.java, Intent()).setup().get().also { screens.add(it) }
        val tabs = screens.openTab(selection, 1)
        // A lambda, so each check looks for the page afresh among the tab fragment's children.
        val page = { tabs.childFragmentManager.fragments.filterIsInstance<RingtoneDeviceFragment>().firstOrNull() }
        settle { page()?.isResumed == true }
        return page()!!
    }

    @Test
    fun theSortButtonSortsTheDeviceSongsByName() {
        song("a", "beta", 2)
        song("a", "gamma", 3)
        song("a", "alpha", 1)
        val device = devicePage()
        settle { titles(device.binding.rvAudios).size == 3 }
        // Before any sort the list is by dateAdded, newest first: gamma 3, beta 2, alpha 1.
        assertEquals(listOf("gamma", "beta", "alpha"), titles(device.binding.rvAudios))

        device.binding.sort.performClick()
        settle { device.childFragmentManager.fragments.isNotEmpty() }
        val sheet = device.childFragmentManager.fragments.filterIsInstance<SongSortBottomSheet>().single()
        (sheet.requireView() as ViewGroup).getChildAt(1).performClick()
        settle { titles(device.binding.rvAudios).firstOrNull() == "alpha" }
        assertEquals(listOf("alpha", "beta", "gamma"), titles(device.binding.rvAudios))
    }

    @Test
    fun aFolderPickedInTheFolderListNarrowsTheList() {
        song("a", "one", 1)
        song("b", "two", 2)
        val device = devicePage()
        settle { titles(device.binding.rvAudios).size == 2 }
        val vm = device.viewModel as AudioCutViewModelBase
        // single() requires exactly one listed directory at filesDir/a, the folder of "one".
        vm.currentDirectory = vm.directories!!.single { it.path == File(app.filesDir, "a").path }
        // The new directory takes effect only once the music is reloaded.
        vm.loadMusic()
        settle { titles(device.binding.rvAudios).size == 1 }
        assertEquals(listOf("one"), titles(device.binding.rvAudios))
    }

    @Test
    fun theSongPickedInTheSearchGoesBackAsTheResult() {
        // WRITE_SETTINGS is granted up front, so the app finds it held when the picked song comes
        // back.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS)
        val uri = song("a", "fern", 1)
        val device = devicePage()
        val selection = device.requireActivity()

        device.binding.search.performClick()
        val search = shadowOf(selection).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, search.intent.component!!.className)
        // The search screen is behind its integrity check: its result (the picked song's uri under RESULT_PATH) is handed back here
        shadowOf(selection).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra(SearchActivity.RESULT_PATH, uri.toString()))
        // Handing back the search result finishes the selection screen with the song as its own
        // result.
        settle { selection.isFinishing }

        // The uri under SearchActivity.RESULT_PATH comes back unchanged under
        // RingtoneSelectionActivity.RESULT_PATH.
        assertEquals(uri.toString(), shadowOf(selection).resultIntent.getStringExtra(RingtoneSelectionActivity.RESULT_PATH))
    }
}
