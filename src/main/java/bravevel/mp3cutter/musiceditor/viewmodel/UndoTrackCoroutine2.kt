package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

/**
 * Body of an AudioTracksViewModel undo coroutine: emits an update event and then a change
 * event for the track.
 */
suspend fun undoTrackCoroutine2(viewModel: AudioTracksViewModel, trackData: AudioTrackData) {
    viewModel.events.emit(AudioTracksViewModel.TrackEvents.TrackUpdateEvent(trackData))
    viewModel.events.emit(AudioTracksViewModel.TrackEvents.TrackChangedEvent(trackData))
}
