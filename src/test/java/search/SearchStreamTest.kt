/*
 * Joins SearchViewModel to the LatestStreamFactory keyword stream by hand, as the search pages do,
 * and checks the song titles it publishes through results. A second test calls
 * TrimmerOutputViewModel.onQueryChanged directly. Both tests first sync two songs from the test
 * media store through AudioSyncUtil and wait for the synced list before searching.
 */
package search

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.query.SongQuery
import app.ringtone.SearchViewModel
import app.ringtone.TrimmerOutputViewModel
import app.util.FileUtils
import app.stream.LatestStreamFactory
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import songs.Providers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchStreamTest {

    /**
     * Polls the main looper up to 3000 times with 20 ms sleeps. It returns quietly on timeout,
     * leaving the failure to the assertion after it.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun queryTypedIntoTheStreamFindsSongsByPartOfTheirTitle() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val media = Providers.media()
        val dir = java.io.File(activity.filesDir, "Music").apply { mkdirs() }
        for ((name, title, date) in listOf(Triple("a.mp3", "Morning Song", 2L), Triple("b.mp3", "Evening Tune", 1L))) {
            val file = java.io.File(dir, name).apply { writeBytes(ByteArray(100)) }
            Providers.addSong(media, file.path, title, date)
        }
        AudioSyncUtil.sync(activity)
        idleUntil { AudioSyncUtil.audiosLiveData.value?.size == 2 }

        assertEquals(2, AudioSyncUtil.audiosLiveData.value?.size)
        // As the search fragments join them: stream -> search(query) -> query observer -> onQueryChanged.
        val viewModel = ViewModelProvider(activity, SearchViewModel.Factory())[SearchViewModel::class.java]
        viewModel.loadArguments(null)
        viewModel.load()
        viewModel.query.observeForever { viewModel.onQueryChanged(it) }
        var titles: List<String?>? = null
        // Reacts only to results whose content is a SongQuery, so other events leave titles
        // unchanged.
        viewModel.results.observeForever { event -> (event.content as? SongQuery)?.songs?.let { songs -> titles = songs.map { it.title } } }
        // Keywords are delivered on the main thread, so the idling inside idleUntil is what runs
        // each search.
        val disposable = LatestStreamFactory.create().observeOn(AndroidSchedulers.mainThread()).subscribe { viewModel.search(it) }

        // Reset before each keyword so the wait needs a result from this search, not the previous
        // one.
        titles = null
        LatestStreamFactory.SUBJECT.onNext("ornin")
        idleUntil { titles == listOf("Morning Song") }
        assertEquals(listOf("Morning Song"), titles)

        titles = null
        LatestStreamFactory.SUBJECT.onNext("Night")
        // No title contains "Night", so the wait is for an empty list, which is distinct from the
        // null set just before.
        idleUntil { titles == emptyList<String>() }
        assertEquals(emptyList<String>(), titles)
        // The subject is shared across the run, so this subscription is disposed before later
        // tests type into it.
        disposable.dispose()
    }

    @Test
    fun trimmedOutputsSearchListsOnlyTheTrimFolder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val media = Providers.media()
        val trimmed = java.io.File(FileUtils.trimDir, "cut.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        val other = java.io.File(activity.filesDir, "other.mp3").apply { writeBytes(ByteArray(100)) }
        Providers.addSong(media, trimmed.path, "Cut Song", 2)
        Providers.addSong(media, other.path, "Other Song", 1)
        AudioSyncUtil.sync(activity)
        idleUntil { AudioSyncUtil.audiosLiveData.value?.size == 2 }

        // Not tied to the stream: the keyword is handed to onQueryChanged directly.
        val viewModel = ViewModelProvider(activity, TrimmerOutputViewModel.ViewModelFactory())[TrimmerOutputViewModel::class.java]
        viewModel.loadArguments(null)
        var titles: List<String?>? = null
        viewModel.results.observeForever { event -> (event.content as? SongQuery)?.songs?.let { songs -> titles = songs.map { it.title } } }
        viewModel.onQueryChanged("song")
        // Both titles contain "song" despite the case difference, but only the file in
        // FileUtils.trimDir may be listed.
        idleUntil { titles == listOf("Cut Song") }
        assertEquals(listOf("Cut Song"), titles)
    }
}
