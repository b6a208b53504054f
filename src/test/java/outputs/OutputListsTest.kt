/*
 * Seeds output files in the trim, merge and mix folders plus one file elsewhere, enters them in
 * the media store, and checks how the output lists and the multi-manager present and act on them.
 * listed() polls a view model's state until its SongListState holds the wanted number of songs,
 * and every test reads its lists through it. The first test builds each output view model through
 * its factory and compares names and order. The others host OutputMergerFragment or launch
 * MultiManagerActivity, select rows, then share, delete and check selection numbering and observer
 * release.
 */
package outputs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseAudioFragment
import app.ui.OutputMergerFragment
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.activity.MultiManagerActivity
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import ringtones.Screens
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputAllViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMergerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMixerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputTrimmerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import songs.Providers
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OutputListsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = Providers.media()

    /** Saves an output file where FileUtils puts it and enters it in the media store. */
    private fun save(dir: String, name: String, dateAdded: Long): File {
        val file = File(dir, name)
        file.parentFile!!.mkdirs()
        file.writeText("audio")
        Providers.addSong(media, file.path, name, dateAdded)
        return file
    }

    private fun saveOutputs() {
        save(FileUtils.trimDir, "trim_old.mp3", 100)
        save(FileUtils.trimDir, "trim_new.mp3", 400)
        save(FileUtils.mergeDir, "merge_a.mp3", 200)
        save(FileUtils.mergeDir, "merge_b.mp3", 600)
        save(FileUtils.mixDir, "mix_a.mp3", 300)
        // Saved outside the trim, merge and mix folders, so no output list should show it.
        save(app.filesDir.path + "/other", "not_an_output.mp3", 500)
        // The resync runs after every file is entered, so the song list is rebuilt with all six.
        Providers.resyncSongList()
    }

    /**
     * Polls up to 6000 times at 10 ms, about 60 s, running the main looper each time; it returns
     * the last names seen even if the count was never reached, so a failing assert shows the
     * actual list.
     */
    private fun listed(model: BaseAudioMultiManagerViewModel, count: Int): List<String> {
        var names = emptyList<String>()
        for (i in 0 until 6000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Any state whose content is not a SongListState counts as an empty list.
            val songs = (model.state.value?.content as? BaseAudioMultiManagerViewModel.SongListState)?.songs
            names = songs.orEmpty().map { File(it.path).name }
            if (names.size == count) break
            Thread.sleep(10)
        }
        return names
    }

    @Test
    fun eachOutputPageListsItsOwnFilesNewestFirst() {
        saveOutputs()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun <T : BaseAudioMultiManagerViewModel> model(type: Class<T>, factory: ViewModelProvider.Factory) =
            ViewModelProvider(activity, factory).get(type)

        assertEquals(listOf("trim_new.mp3", "trim_old.mp3"),
            listed(model(AudioMultiManagerOutputTrimmerViewModel::class.java, AudioMultiManagerOutputTrimmerViewModel.Factory()), 2))
        assertEquals(listOf("merge_b.mp3", "merge_a.mp3"),
            listed(model(AudioMultiManagerOutputMergerViewModel::class.java, AudioMultiManagerOutputMergerViewModel.Factory()), 2))
        assertEquals(listOf("mix_a.mp3"),
            listed(model(AudioMultiManagerOutputMixerViewModel::class.java, AudioMultiManagerOutputMixerViewModel.Factory()), 1))
        // All outputs sorted by dateAdded, descending: 600, 400, 300, 200, 100; not_an_output.mp3
        // (500) is left out.
        assertEquals(listOf("merge_b.mp3", "trim_new.mp3", "mix_a.mp3", "merge_a.mp3", "trim_old.mp3"),
            listed(model(AudioMultiManagerOutputAllViewModel::class.java, AudioMultiManagerOutputAllViewModel.Factory()), 5))
    }

    @Test
    fun multiManagerSharesAndDeletesTwoSelectedOutputs() {
        saveOutputs()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page: BaseAudioFragment = OutputMergerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The page's own view model is polled, so the list the page shows is the one checked.
        val model = page.requireViewModel()
        assertEquals(2, listed(model, 2).size)

        // Clicking every row in turn selects both merge outputs.
        page.songs.forEachIndexed { i, song -> page.onItemClick(i, song) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, page.getSelectedCount())
        val selected = page.getSelectedSongs()
        assertEquals(2, selected.size)

        // Shared storage as on a device: the public Music folder lies under the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(File(FileUtils.musicDir).parentFile!!.parentFile!!.toPath())
        page.shareSelected()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)

        // The delete dialog's own button (behind its signature guard) hands the selection to the page.
        page.onDeleteClick(selected)
        assertEquals(emptyList<String>(), listed(model, 0))
        selected.forEach { assertFalse(File(it.path).exists()) }
        assertEquals(0, page.getSelectedCount())
        // Only the merge page's selection is deleted; a trim output stays on disk.
        assertTrue(File(FileUtils.trimDir, "trim_new.mp3").exists())
    }

    @Test
    fun multiManagerOpenedFromTheMergeTabListsItAndNumbersTheSelectedRows() {
        // BLANK_ANIMATION is parsed and cached under the "asset_" key before the screen is built.
        com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_")
        saveOutputs()
        // Recorded before the activity exists, so equality after destroy means every observer it
        // added on the song list was removed.
        val listObservers = Providers.observers(AudioSyncUtil.audioList)
        val controller = Robolectric.buildActivity(MultiManagerActivity::class.java,
            Intent(app, MultiManagerActivity::class.java).putExtra(MultiManagerActivity.EXTRA_PAGE, 2)).setup()
        val activity = controller.get()
        val screens = Screens().apply { add(activity) }
        // Reads the current page's RecyclerView children as item views, fresh on each call.
        fun rows() = (activity.currentFragment!!.view as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) as BaseAudioItemView } }
        screens.settle { rows().size == 2 }
        assertTrue(activity.currentFragment is OutputMergerFragment)
        rows()[1].mBinding.itemRoot.performClick()
        screens.settle { (activity.currentFragment as BaseAudioFragment).getSelectedCount() == 1 }
        // Each row gives its number text when its selection indicator is visible, and ""
        // otherwise.
        val marks = rows().map { if (it.mBinding.selectIndicator.visibility == View.VISIBLE) it.mBinding.numberText.text.toString() else "" }
        // Only the second row was clicked, so it alone is marked, with 1.
        assertEquals(listOf("", "1"), marks)

        // Closed, the screen lets go of the song list.
        controller.pause().stop().destroy()
        assertEquals(listObservers, Providers.observers(AudioSyncUtil.audioList))
    }
}
