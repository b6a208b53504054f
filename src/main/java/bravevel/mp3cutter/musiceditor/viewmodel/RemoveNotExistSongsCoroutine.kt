/*
 * Wraps the given songs in a SongsRemoved event and emits it on outScreenEventFlow; emit may
 * suspend.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song

private suspend fun AudioTracksViewModel.removeNotExistSongs(songs: List<Song>) {

    val hooks = AudioTracksViewModel.OutScreenEvents.SongsRemoved(songs)
    outScreenEventFlow.emit(hooks)
}
