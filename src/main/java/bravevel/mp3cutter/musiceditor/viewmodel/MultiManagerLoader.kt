/*
 * Processes and sorts the songs, stops if the sorted result matches the model's current selection,
 * and otherwise resyncs the selection on the main dispatcher and publishes a filtered, sorted list
 * state.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ringtone.SongSorter

internal class MultiManagerLoader(
    private val model: BaseAudioMultiManagerViewModel,
    private val songs: List<Song>
) {

    suspend fun run() {
        val processed = model.processSongs(songs)
        val sortedData = model.sortSongs(processed)
        // Returning here leaves the model's selected songs and list state unchanged.
        if (BaseAudioMultiManagerViewModel.isSameSelection(model, sortedData)) {
            return
        }
        withContext(Dispatchers.Main) {
            MultiManagerSortUpdate(model, sortedData).run()
        }
    }

    internal class MultiManagerSortUpdate(
        private val model: BaseAudioMultiManagerViewModel,
        private val songs: List<Song>
    ) {

        suspend fun run() {
            val filteredSelected = SongSorter.filterAndSortSongs(null, songs, model.sortStatus)
            BaseAudioMultiManagerViewModel.syncSelectedSongs(model, filteredSelected)
            // This call passes pendingName where the first passes null, and reads selectedSongs
            // after the sync above, so the sync must run first.
            val filteredSongs = SongSorter.filterAndSortSongs(model.pendingName, model.selectedSongs, model.sortStatus)
            model.loadSongs(
                BaseAudioMultiManagerViewModel.SongListState(filteredSongs)
            )
        }
    }
}
