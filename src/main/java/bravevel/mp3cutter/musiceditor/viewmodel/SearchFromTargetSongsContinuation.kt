/*
 * Keeps only PICK-type songs from the given list, passes them with query and sortStatus to
 * SongSorter.filterAndSortSongs, and hands the result to loadSongs.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ringtone.SongSorter

internal suspend fun BaseAudioMultiManagerViewModel.searchFromTargetSongs(songs: List<Song>, query: String) {
    val filtered = AudioSyncUtil.filterSongsByType(songs, AudioSyncUtil.AudioFilterType.PICK)
    val filteredAndSorted = SongSorter.filterAndSortSongs(query, filtered, sortStatus)
    // Filtering and sorting run on the caller's dispatcher; only loadSongs is switched to Main.
    withContext(Dispatchers.Main) {
        loadSongs(BaseAudioMultiManagerViewModel.SongListState(filteredAndSorted))
    }
}
