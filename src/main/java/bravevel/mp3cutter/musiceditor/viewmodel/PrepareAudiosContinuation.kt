/*
 * Emits a TrackCountEvent on x with the list's size; nothing else about the songs is used.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song

internal suspend fun AudioTracksViewModel.prepareAudios(audios: List<Song>) {
    this@prepareAudios.x.emit(AudioTracksViewModel.TrackEvents.TrackCountEvent(audios.size))
}
