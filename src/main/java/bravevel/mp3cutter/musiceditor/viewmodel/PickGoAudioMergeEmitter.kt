/*
 * After an 800 ms delay, emits a song event for the first song only; an empty list emits nothing.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.delay

internal class PickGoAudioMergeEmitter(
    private val songs: List<Song>,
    private val model: AudioPickViewModel
) {

    suspend fun run() {
        delay(800)
        songs.firstOrNull()?.let { song ->
            model.uiState.emit(AudioPickViewModel.Event.SongEvent(song))
        }
    }
}
