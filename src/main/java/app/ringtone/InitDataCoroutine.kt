/*
 * Loads the sort status onto the view model and starts audio syncing, then turns the synced songs
 * into list items and posts them as a state event carrying a SongQuery.
 */
package app.ringtone

import android.content.Context
import app.event.UiEvent
import app.query.SongQuery
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil

class InitDataCoroutine(
    private val viewModel: BaseAudioOutputViewModel,
    private val context: Context
) {
    suspend fun run() {
        val status = viewModel.getSortStatus()
        viewModel.currentSortStatus = status
        AudioSyncService.controller.start(context)
        val rawSongs = AudioSyncUtil.syncedSongs.value
        // Returns without posting any event when syncedSongs holds null or an empty list.
        if (rawSongs == null || rawSongs.isEmpty()) {
            return
        }
        val audios = viewModel.getAudios(rawSongs)
        val songItems = viewModel.toItems(audios)
        val query = SongQuery(songItems)
        viewModel.postEvent(UiEvent.StateEvent(query, 11))
    }
}
