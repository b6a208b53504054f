package search

import android.os.Looper
import app.query.SongQuery
import app.ringtone.SearchViewModel
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import songs.Providers
import java.io.File

/** The outputs search runs the typed keyword again when the device's audio is synced again. */
@RunWith(RobolectricTestRunner::class)
class OutputSearchResyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = Providers.media()

    private fun song(title: String, date: Long) =
        Providers.addSong(media, File(FileUtils.musicDir, "$title.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }.path, title, date)

    private fun found(vm: SearchViewModel, count: Int): List<String?> {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            val songs = (vm.results.value?.content as? SongQuery)?.songs
            if (songs?.size == count) return songs.map { it.title }
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun aSongSyncedLaterJoinsTheResultsOfTheTypedKeyword() {
        song("alpha", 1)
        song("beta", 2)
        // The list is shared by the whole run: sync it before the search observes it, so no search over an earlier
        // test's list runs beside this one
        AudioSyncUtil.sync(app)
        shadowOf(Looper.getMainLooper()).idle()
        val vm = SearchViewModel().apply { defaultKeyword = FileUtils.musicDir; search("al"); load() }
        assertEquals(listOf("alpha"), found(vm, 1))

        song("almond", 3)
        AudioSyncUtil.sync(app)
        assertEquals(setOf("alpha", "almond"), found(vm, 2).toSet())
    }
}
