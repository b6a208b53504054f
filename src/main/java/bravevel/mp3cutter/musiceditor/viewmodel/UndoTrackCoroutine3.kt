/*
 * Emits a volume action and then a refresh action, both for the same track data, on the view
 * model's out-screen event flow, in that order.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

suspend fun UndoTrackCoroutine3(viewModel: AudioTracksViewModel, journal: AudioTrackData) {
    viewModel.outScreenEventFlow.emit(AudioTracksViewModel.OutScreenEvents.TrackDataVolumeAction(journal))
    viewModel.outScreenEventFlow.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(journal))
}
