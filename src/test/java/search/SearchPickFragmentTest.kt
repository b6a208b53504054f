/*
 * Hosts SearchActivity's pages, AudioPickFragment, SearchResultFragment and TrimFragment, in a
 * bare FragmentActivity. It drives them through the shared LatestStreamFactory.SUBJECT keyword
 * stream. addSongs registers files in the media store, syncs them through AudioSyncUtil and waits
 * for the synced list. Each test then adds its page, types a keyword and polls until the adapter
 * shows the expected titles. Other tests check the result handed back to a SearchActivity, the
 * pages' rows and observers across a back-stack round trip, and SelectedPanelManager's list over
 * SongQueueStore.
 */
package search

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.stream.LatestStreamFactory
import app.ui.AudioPickFragment
import app.ui.SearchResultFragment
import bravevel.mp3cutter.musiceditor.storage.SongQueueStore
import bravevel.mp3cutter.musiceditor.view.SelectedPanelManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.TrimFragment
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.SearchRingDeviceAudioItemView
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import songs.Providers
import java.io.File

/** SearchActivity's pages (its guard ends the process here), hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner::class)
class SearchPickFragmentTest {

    /**
     * Up to 3000 rounds of idling the main looper and sleeping 20 ms. It returns quietly on
     * timeout, so the next assertion fails instead.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** Types [keyword] until [done]: the screen subscribes to the typed stream on an IO thread, and a keyword typed
     *  before that is not heard; typed again each half second, past the stream's debounce. */
    private fun type(keyword: String, done: () -> Boolean) {
        // Starting at 0 makes the first round send the keyword at once.
        var typed = 0L
        idleUntil {
            if (System.currentTimeMillis() - typed > 500) {
                typed = System.currentTimeMillis()
                // The subject is shared, so the keyword reaches whichever page is subscribed at
                // that moment.
                LatestStreamFactory.SUBJECT.onNext(keyword)
            }
            done()
        }
    }

    private fun addSongs(activity: FragmentActivity, vararg songs: Triple<File, String, Long>) {
        val media = Providers.media()
        for ((file, title, date) in songs) {
            file.parentFile!!.mkdirs(); file.writeBytes(ByteArray(100))
            Providers.addSong(media, file.path, title, date)
        }
        AudioSyncUtil.sync(activity)
        // Waits until the synced list holds exactly as many songs as were added.
        idleUntil { AudioSyncUtil.audiosLiveData.value?.size == songs.size }
    }

    /**
     * Casts every item to Song, so a page showing anything else would fail here with a
     * ClassCastException.
     */
    private fun titles(adapter: com.drakeet.multitype.MultiTypeAdapter) = adapter.items.map { (it as Song).title }

    @Test
    fun queryFindsSongsByPartOfTheTitleNewestFirst() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dir = File(activity.filesDir, "Music")
        addSongs(activity, Triple(File(dir, "a.mp3"), "Morning Song", 1), Triple(File(dir, "b.mp3"), "Evening Song", 2),
            Triple(File(dir, "c.mp3"), "Night Tune", 3))
        // As SearchActivity hosts it for a device pick: its intent's extras as arguments.
        val fragment = AudioPickFragment().apply { arguments = Bundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // All three songs show before any keyword is typed.
        idleUntil { fragment.adapter.items.size == 3 }

        type("song") { titles(fragment.adapter).size == 2 }
        // "song" matches two titles despite the case difference. Evening Song (date 2) comes
        // before Morning Song (date 1), newest first.
        assertEquals(listOf("Evening Song", "Morning Song"), titles(fragment.adapter))

        // Once the page has heard a keyword its subscription is live, so later keywords are sent
        // once instead of being retyped.
        LatestStreamFactory.SUBJECT.onNext("ornin")
        idleUntil { titles(fragment.adapter) == listOf("Morning Song") }
        assertEquals(listOf("Morning Song"), titles(fragment.adapter))

        // No title contains "Rain", so the list empties and the empty group shows.
        LatestStreamFactory.SUBJECT.onNext("Rain")
        idleUntil { fragment.adapter.items.isEmpty() }
        assertEquals(emptyList<String>(), titles(fragment.adapter))
        assertEquals(View.VISIBLE, fragment.binding.emptyGroup.visibility)
    }

    @Test
    fun pickedSongGoesBackToTheSearchScreenAsItsUriAndTitle() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        addSongs(activity, Triple(File(activity.filesDir, "Music/a.mp3"), "Morning Song", 1))
        val fragment = AudioPickFragment().apply { arguments = Bundle() }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil { fragment.adapter.items.size == 1 }
        // The search screen itself, never created (its onCreate runs the guard): only the hand-on is called.
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent()).get()

        // On a device pick, setCurrentIndex hands the song straight back: the search activity gets
        // RESULT_OK and the title under RESULT_NAME, and it finishes.
        fragment.viewModel.setCurrentIndex(search, 0, fragment.adapter.items[0] as Song)

        val result = shadowOf(search).resultIntent
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(search).resultCode)
        // Result keys are hidden strings (all "" under the stand-in decoder): the last one put, the title, is kept.
        assertEquals("Morning Song", result.getStringExtra(SearchActivity.RESULT_NAME))
        assertEquals(true, search.isFinishing)
    }

    @Test
    fun pagesBackFromTheBackStackKeepTheirRowsAndClosedPagesLetGoOfTheSongLists() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        addSongs(activity, Triple(File(activity.filesDir, "Music/a.mp3"), "Morning Song", 1))
        // Snapshots the observers of the synced song list and of the sync state. Removing the
        // pages can then be checked to release exactly what they added.
        fun observers() = listOf(Providers.observers(AudioSyncUtil.audiosLiveData), Providers.observers(AudioSyncUtil.syncState))
        val before = observers()
        val device = AudioPickFragment().apply { arguments = Bundle() }
        val results = SearchResultFragment().apply { arguments = Bundle() }
        val manager = activity.supportFragmentManager
        // Both pages go into the same container, with device added last.
        manager.beginTransaction().add(android.R.id.content, results).add(android.R.id.content, device).commitNow()
        idleUntil { device.adapter.items.size == 1 }

        // Another screen covers the pages and goes back: the device page's rows are its own kind again.
        manager.beginTransaction().replace(android.R.id.content, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        manager.executePendingTransactions()
        manager.popBackStackImmediate()
        // After the pop the page has a new view. The wait is for its list to lay out the one row
        // again, and that row must be a SearchRingDeviceAudioItemView.
        ringtones.Screens().apply { add(activity) }.settle { device.binding.searchList.childCount == 1 }
        assertTrue(device.binding.searchList.getChildAt(0) is SearchRingDeviceAudioItemView)

        manager.beginTransaction().remove(device).remove(results).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // With both pages gone, both observer lists must be back to their state before the pages
        // were added.
        assertEquals(before, observers())
    }

    @Test
    fun trimTabListsOnlyTheTrimFolder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // One song inside FileUtils.trimDir and one outside it, both with "Song" in the title so
        // the keyword matches each.
        addSongs(activity, Triple(File(FileUtils.trimDir, "cut.mp3"), "Cut Song", 1),
            Triple(File(activity.filesDir, "other.mp3"), "Other Song", 2))
        val fragment = TrimFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Only the song in the trim folder may appear, even though both titles match.
        type("song") { titles(fragment.adapter) == listOf("Cut Song") }
        assertEquals(listOf("Cut Song"), titles(fragment.adapter))
    }

    @Test
    fun musicTabFindsOnlyMatchingSongsOfItsFolder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val music = File(activity.filesDir, "Music")
        // Morning Other matches the keyword but lies outside the folder passed in the arguments.
        // Night Tune is in the folder but does not match.
        addSongs(activity, Triple(File(music, "a.mp3"), "Morning Song", 1), Triple(File(music, "c.mp3"), "Night Tune", 2),
            Triple(File(activity.filesDir, "other/b.mp3"), "Morning Other", 3))
        // SearchActivity's first page: its extras plus the folder (the keys are hidden strings, "" here).
        val fragment = SearchResultFragment().apply { arguments = Bundle().apply { putString("", music.path) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil { fragment.adapter.items.isNotEmpty() }

        // Upper-case MORNING is expected to match Morning Song, so the match ignores case.
        type("MORNING") { titles(fragment.adapter) == listOf("Morning Song") }
        assertEquals(listOf("Morning Song"), titles(fragment.adapter))
    }

    @Test
    fun selectedPanelListsThePickedSongsAndARemovedOneLeavesIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = CoordinatorLayout(activity).also { activity.setContentView(it) }
        // SongQueueStore is static state; it is cleared so only A and B are queued, and the
        // panel's list is expected to show them.
        SongQueueStore.clear()
        val a = Song().apply { path = "/m/a.mp3"; title = "A" }
        val b = Song().apply { path = "/m/b.mp3"; title = "B" }
        SongQueueStore.addSong(a); SongQueueStore.addSong(b)
        var confirmed = false
        // The lambda that sets confirmed must not run during the removals below.
        val panel = SelectedPanelManager(activity, root, activity, null, {}, { confirmed = true }, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A", "B"), panel.adapter.items.map { (it as Song).title })
        // selectionNumber counts from 1: B, second in the queue, is 2.
        assertEquals(2, panel.selectionNumber(b))

        panel.titleView!!.performClick()
        // The expansion may be posted, hence the wait before the state is checked.
        idleUntil { panel.panelState == SelectedPanelManager.PanelState.EXPANDED }
        assertEquals(SelectedPanelManager.PanelState.EXPANDED, panel.panelState)

        // removeSong takes the row position and the song. Once A is gone, B moves to position 0,
        // which the next removal uses.
        panel.removeSong(0, a)
        assertEquals(listOf("B"), panel.adapter.items.map { (it as Song).title })
        panel.removeSong(0, b)
        // Removing the last song hides the panel itself.
        assertEquals(View.GONE, panel.panelView!!.visibility)
        assertEquals(false, confirmed)
    }
}
