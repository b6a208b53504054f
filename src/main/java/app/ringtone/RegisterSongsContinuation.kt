/*
 * Passes a songs result to updateSongs, treating null as empty.
 */
package app.ringtone

import dev.android.player.framework.data.model.Song

suspend fun RingtoneOutputsViewModel.registerSongs(result: List<Song>?) {
    val songs = result ?: emptyList()
    updateSongs(songs)
}
