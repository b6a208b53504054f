package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

/**
 * Body of an AudioTracksViewModel undo coroutine: emits a selection event for the track.
 */
suspend fun undoStackCoroutine(viewModel: AudioTracksViewModel, trackData: AudioTrackData) {
    viewModel.events.emit(AudioTracksViewModel.TrackEvents.TrackSelectedEvent(trackData))
}
