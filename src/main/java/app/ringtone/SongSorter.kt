/*
 * Returns the songs to show, sorted. Without a keyword it sorts every song using the caller's sort
 * status. With a keyword it keeps only songs whose title matches and sorts them with a fixed
 * status built here, ignoring `currentSort`.
 */
package app.ringtone

import dev.android.player.app.business.DataSortHelper
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.s1_2
import sorting.SortDefaults
import strings.StringDecoder

internal object SongSorter {
    fun filterAndSortSongs(currentKeyword: String?, songs: List<Song>, currentSort: SortStatus): List<Song> {
        val status = SortStatus(StringDecoder.decode("", ""), 1)
        // An empty keyword is treated like null, so every song is listed.
        return if (currentKeyword == null || currentKeyword.isEmpty()) {
            DataSortHelper.sort(songs.toMutableList(), Song::class.java, currentSort, SortDefaults.optionsFor(
                currentSort
            ))
        } else {
            // A song is kept only when `find` on a matcher over its title succeeds.
            val matching = songs.filter { song -> s1_2.b(currentKeyword).matcher(song.title).find() }
            DataSortHelper.sort(matching, Song::class.java, status, SortDefaults.optionsFor(
                status
            ))
        }
    }
}
