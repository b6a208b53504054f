package bravevel.mp3cutter.musiceditor.viewmodel

import android.util.Log

import dev.audio.timeruler.multitracks.AudioTrackData

import kotlinx.coroutines.CoroutineScope

/**
 * Re-applies the volume of a redone track, logs it and then refreshes the track.
 */
class RedoLogLambda(
    private val viewModel: AudioTracksViewModel,
    private val data: AudioTrackData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataVolumeAction(data))
        // Sits between the two emits, so the log line appears only once the volume event has been
        // accepted, before the refresh.
        Log.i(AudioTracksViewModel.TAG, "重做音量变化UI更新, layoutIndex=${data.layoutIndex}")
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(data))
    }
}
