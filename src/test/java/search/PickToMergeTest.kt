/*
 * Tests AudioPickMultiSearchViewModel directly, scoped to a bare FragmentActivity that receives
 * the started activities and results. Songs go in through setCurrentIndex, returnSelection hands
 * them on, and buildButtonState reports the lock. Each test gets its view model from
 * pickViewModel, loaded with no arguments and with an emptied song store.
 */
package search

import android.os.Bundle
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickMultiSearchViewModel
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Needs helper L's merge list (AudioMergeActivity's MergeSortFragment/AudioMergeViewModel) in the build. */
@RunWith(RobolectricTestRunner::class)
class PickToMergeTest {

    /**
     * Writes a 100-byte file so the song exists on disk. missingFileIsNotPicked builds its song
     * without a file and expects it to be refused.
     */
    private fun song(dir: File, name: String) = Song().apply {
        path = File(dir, name).apply { writeBytes(ByteArray(100)) }.path
        title = name
        duration = 1000
    }

    private fun pickViewModel(activity: FragmentActivity): AudioPickMultiSearchViewModel {
        val viewModel = ViewModelProvider(activity, AudioPickMultiSearchViewModel.ViewModelFactory())[AudioPickMultiSearchViewModel::class.java]
        viewModel.loadArguments(Bundle())
        // The song store is cleared so each test starts with no picks.
        viewModel.songStore.clear()
        return viewModel
    }

    @Test
    fun pickedSongsGoToTheMergeScreenAsParcelables() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = pickViewModel(activity)
        val a = song(activity.filesDir, "a.mp3")
        val b = song(activity.filesDir, "b.mp3")

        viewModel.setCurrentIndex(activity, 0, a)
        viewModel.setCurrentIndex(activity, 1, b)
        viewModel.returnSelection(activity)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AudioMergeActivity::class.java.name, intent.component?.className)
        // The merge intent's extra keys are hidden strings (all "" under the stand-in decoder, so its list is
        // overwritten there by the source string); the same songs go back as the pick result.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Takes the first extra that reads as a Song list, so the check does not depend on the
        // key's name. The order a then b must be kept.
        val songs = result.extras!!.keySet().firstNotNullOf { key -> result.getParcelableArrayListExtra<Song>(key) }
        assertEquals(listOf(a.path, b.path), songs.map { it.path })
    }

    @Test
    fun missingFileIsNotPicked() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = pickViewModel(activity)
        val gone = Song().apply { path = File(activity.filesDir, "gone.mp3").path; title = "gone" }

        // No file was ever written for gone.mp3, so this pick must leave the selection empty.
        viewModel.setCurrentIndex(activity, 0, gone)

        assertTrue(viewModel.songStore.selectedSongs().value.isEmpty())
    }

    @Test
    fun moreThanTwoSongsShowThePremiumLockUnlessPro() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = pickViewModel(activity)
        viewModel.pickType = "merge"
        w0.pro = false
        // With pickType "merge" and three songs picked, locked is expected to follow w0.pro: true
        // while it is false, and false once it is true.
        listOf("a.mp3", "b.mp3", "c.mp3").forEachIndexed { i, n -> viewModel.setCurrentIndex(activity, i, song(activity.filesDir, n)) }

        assertEquals(true, viewModel.buildButtonState().locked)
        w0.pro = true
        assertEquals(false, viewModel.buildButtonState().locked)
        // Set back so later tests in the same run see it false.
        w0.pro = false
    }
}
