/*
 * Has the same two-event body as RedoSecondStepLambda: one track's volume event, then its refresh
 * event; the passed scope is ignored.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

import kotlinx.coroutines.CoroutineScope

/**
 * Re-applies the volume of a redone track and then refreshes it.
 */
class RedoTrackUpdateLambda(
    private val viewModel: AudioTracksViewModel,
    private val data: AudioTrackData
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the first emit throws, the refresh event is never sent.
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataVolumeAction(data))
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(data))
    }
}
