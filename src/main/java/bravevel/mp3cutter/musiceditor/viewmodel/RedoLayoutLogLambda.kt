package bravevel.mp3cutter.musiceditor.viewmodel

import android.util.Log

import dev.audio.timeruler.multitracks.AudioTrackData

import kotlinx.coroutines.CoroutineScope

/**
 * Re-applies the volume of a redone track, logs it and then refreshes the track.
 */
class RedoLayoutLogLambda(
    private val viewModel: AudioTracksViewModel,
    private val data: AudioTrackData
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataVolumeAction(data))
        // Logged only after the volume event has been emitted and before the refresh, so it marks
        // that the volume step went out.
        Log.i(AudioTracksViewModel.TAG, "重做音量变化UI更新, layoutIndex=${data.layoutIndex}")
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(data))
    }
}
