/*
 * Exercises AudioPickFragment2 against songs registered in the test media store and synced through
 * AudioSyncUtil. The first test follows listing, sorting by name, filtering to one folder and
 * handing a song to the cut screen. The second follows a multi pick that stops at two songs and
 * returns them to an AudioPickActivity as its result. It also checks that removing the fragment
 * releases the shared queue and the sync observers. Loading runs off the main thread, so each step
 * polls with idleUntil until the list shows the expected titles before asserting.
 */
package search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.ui.AudioPickFragment2
import app.ui.SongSortBottomSheet
import bravevel.mp3cutter.musiceditor.activity.AudioCutActivity
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import bravevel.mp3cutter.musiceditor.storage.SongQueueStore
import bravevel.mp3cutter.musiceditor.databinding.FragmentMediaPickBinding
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.FolderSelectedView
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ringtones.Screens
import songs.Providers
import java.io.File

/** The song pick screen (AudioPickActivity's page), hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner::class)
class PickScreenTest {

    /**
     * Polls up to 3000 times, about a minute with the 20 ms sleeps, idling the main looper each
     * round so results posted from background threads are delivered. On timeout it simply returns,
     * and the assertion after it reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Keeps only the adapter's Song items, in display order, so rows of any other kind do not
     * count.
     */
    private fun titles(fragment: AudioPickFragment2) = fragment.adapter.items.filterIsInstance<Song>().map { it.title }

    @Test
    fun listsTheDeviceSongsSortsThemFiltersAFolderAndHandsAPickToTheCutScreen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val media = Providers.media()
        // The dates 1, 3 and 2 do not follow the titles' alphabetical order, so the later by-name
        // order can only come from the sort. Two songs sit in Music and one in Other.
        for ((path, title, date) in listOf(Triple("Music/a.mp3", "Beta", 1L), Triple("Music/b.mp3", "Alpha", 3L),
                Triple("Other/c.mp3", "Gamma", 2L))) {
            val file = File(activity.filesDir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
            Providers.addSong(media, file.path, title, date)
        }
        // As AudioPickActivity hosts it: its intent's extras (none here) as arguments.
        val fragment = AudioPickFragment2().apply { arguments = Bundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The sync runs after the fragment is attached, so the list has to fill from the sync's
        // result.
        AudioSyncUtil.sync(activity)
        idleUntil { titles(fragment).toSet() == setOf("Alpha", "Beta", "Gamma") }
        // Compared as a set because the order before sorting is not under test.
        assertEquals(setOf("Alpha", "Beta", "Gamma"), titles(fragment).toSet())

        val binding = fragment.binding as FragmentMediaPickBinding
        binding.sort.performClick()
        // The sort sheet is shown as a child fragment; the wait ends once it is attached.
        idleUntil { fragment.childFragmentManager.fragments.isNotEmpty() }
        val sheet = fragment.childFragmentManager.fragments.single() as SongSortBottomSheet
        (sheet.requireView() as LinearLayout).getChildAt(1).performClick()   // by name
        idleUntil { titles(fragment) == listOf("Alpha", "Beta", "Gamma") }
        assertEquals(listOf("Alpha", "Beta", "Gamma"), titles(fragment))

        binding.folderSelected.performClick()
        // The first folder entry counts all three songs, from Music and Other together.
        assertEquals(3, fragment.viewModel.directories!!.first().songCount)   // all songs head the folder list
        val folders = fragment.folderPopup!!.contentView as FolderSelectedView
        // Selects the Other entry as the popup's own click would. Only Gamma should remain, and
        // the folder label should show the folder's name.
        folders.onItemClick(fragment.viewModel.directories!!.single { it.path.endsWith("Other") })
        idleUntil { titles(fragment) == listOf("Gamma") }
        assertEquals(listOf("Gamma"), titles(fragment))
        assertEquals("Other", binding.folderSelected.text.toString())

        // With no multi-pick argument, a tap on the first row starts AudioCutActivity.
        fragment.onItemClick(0, fragment.adapter.items[0] as Song)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AudioCutActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun multiPickStopsAtTheFreeLimitAndHandsThePickedSongsBackToItsOpener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val media = Providers.media()
        // SongQueueStore is reached statically, so picks left by an earlier test are cleared
        // first. The observer snapshot is compared again once the fragment is removed.
        SongQueueStore.clear()
        val syncObservers = Providers.observers(AudioSyncUtil.syncState)
        for ((path, title) in listOf("Music/a.mp3" to "A", "Music/b.mp3" to "B", "Music/c.mp3" to "C")) {
            val file = File(activity.filesDir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
            Providers.addSong(media, file.path, title)
        }
        // AudioPickActivity's extras for a multi pick (the keys are hidden strings, "" here).
        val fragment = AudioPickFragment2().apply { arguments = Bundle().apply { putBoolean("", true) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        AudioSyncUtil.sync(activity)
        idleUntil { titles(fragment).toSet() == setOf("A", "B", "C") }

        val songs = fragment.adapter.items.map { it as Song }
        // Taps all three rows in order; only the first two may be taken.
        songs.forEachIndexed { i, song -> fragment.onItemClick(i, song) }
        shadowOf(Looper.getMainLooper()).idle()
        // The picked rows show their numbers.
        val rows = Screens().apply { add(activity) }.let { screens ->
            val rv = (fragment.binding as FragmentMediaPickBinding).recycleview
            screens.settle { rv.childCount == 3 }
            (0 until 3).map { rv.getChildAt(it) as BaseAudioItemView }
        }
        // The first two rows show their pick order, 1 and 2. The refused third row shows no
        // indicator, which reads as an empty string.
        assertEquals(listOf("1", "2", ""), rows.map { if (it.mBinding.selectIndicator.visibility == View.VISIBLE) it.mBinding.numberText.text.toString() else "" })
        // Without pro, two songs at most: the third is refused.
        assertEquals(songs.take(2), SongQueueStore.getSongs().value)
        assertTrue((fragment.binding as FragmentMediaPickBinding).btnOk.isEnabled)

        // The pick screen itself, never created (its bottom banner needs the hidden ad assets): only the hand-back.
        val pick = Robolectric.buildActivity(AudioPickActivity::class.java, Intent()).get()
        // dispatchAction is expected to set RESULT_OK, put the two picked songs in the result as a
        // parcelable list and finish the activity.
        fragment.viewModel.dispatchAction(pick)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        val picked = shadowOf(pick).resultIntent.getParcelableArrayListExtra<Song>("")!!
        assertEquals(songs.take(2).map { it.title }, picked.map { it.title })
        assertTrue(pick.isFinishing)

        // Closing the pick screen lets go of its picks: the next pick starts empty.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Removing the fragment must empty the shared queue and leave the sync state with the
        // observers it had before the test.
        assertEquals(emptyList<Song>(), SongQueueStore.getSongs().value)
        assertEquals(syncObservers, Providers.observers(AudioSyncUtil.syncState))
    }
}
