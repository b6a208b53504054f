/*
 * Holds one track and, when run as a suspending block, sends two events for it on the view model's
 * track event stream.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

import kotlinx.coroutines.CoroutineScope

/**
 * Re-applies the volume of a redone track and then refreshes it.
 */
class RedoSecondStepLambda(
    private val viewModel: AudioTracksViewModel,
    private val data: AudioTrackData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both emits run one after the other in the same coroutine, so volume always goes out
        // before refresh.
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataVolumeAction(data))
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(data))
    }
}
