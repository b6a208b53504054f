/*
 * Checks the pure song-list helpers on three in-memory songs. It covers SongSorter's title search
 * and SortStatus ordering, and the exact-folder filter that leaves out songs in subfolders.
 */
package songs

import app.ringtone.SongSorter
import bravevel.mp3cutter.musiceditor.storage.getSongsByPathExactWithExclusion
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SongListTest {
    private fun song(path: String, title: String, dateAdded: Long) =
        Song().apply { this.path = path; this.title = title; this.dateAdded = dateAdded }

    /**
     * The dates 2, 3 and 1 leave the list in neither date nor title order, so every sort below has
     * to reorder it.
     */
    private val songs = listOf(
        song("/sdcard/Music/b.mp3", "Evening Tune", 2),
        song("/sdcard/Music/a.mp3", "Morning Song", 3),
        song("/sdcard/Music/sub/c.mp3", "another song", 1)
    )

    private fun titles(list: List<Song>) = list.map { it.title }

    @Test
    fun searchFindsSongsByPartOfTheTitleOnly() {
        assertEquals(listOf("Evening Tune"), titles(SongSorter.filterAndSortSongs("tun", songs, SortStatus("title", 1))))
        // Matching ignores case here: "SONG" finds both "Morning Song" and "another song".
        assertEquals(setOf("Morning Song", "another song"), titles(SongSorter.filterAndSortSongs("SONG", songs, SortStatus("title", 1))).toSet())
        assertEquals(emptyList<String>(), titles(SongSorter.filterAndSortSongs("night", songs, SortStatus("title", 1))))
    }

    @Test
    fun sortStatusOrdersTheList() {
        // The title sort ignores case: "another song" comes first, though plain character order
        // would put capitals before lowercase.
        assertEquals(listOf("another song", "Evening Tune", "Morning Song"), titles(SongSorter.filterAndSortSongs(null, songs, SortStatus("title", 1))))
        // dateAdded with -1 gives newest first, 3, 2, 1, and an empty query keeps every song, as
        // null does.
        assertEquals(listOf("Morning Song", "Evening Tune", "another song"), titles(SongSorter.filterAndSortSongs("", songs, SortStatus("dateAdded", -1))))
    }

    @Test
    fun folderFilterKeepsOnlyThatFoldersSongs() = runBlocking {
        // Only songs directly in /sdcard/Music are kept, and c.mp3 in sub is dropped; "all/audio"
        // keeps all three.
        assertEquals(listOf("Evening Tune", "Morning Song"), titles(getSongsByPathExactWithExclusion(songs, "/sdcard/Music", null)))
        assertEquals(3, getSongsByPathExactWithExclusion(songs, "all/audio", null).size)
    }
}
