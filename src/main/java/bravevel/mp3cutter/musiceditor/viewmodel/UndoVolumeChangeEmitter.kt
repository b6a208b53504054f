/*
 * Emits an update event, logs the track's layoutIndex, then emits a changed event for the same
 * track data.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.util.Log
import dev.audio.timeruler.multitracks.AudioTrackData

// 撤销音量变化后更新UI
internal class UndoVolumeChangeEmitter(
    private val viewModel: AudioTracksViewModel,
    private val trackData: AudioTrackData
) {
    suspend fun run() {
        viewModel.events.emit(
            AudioTracksViewModel.TrackEvents.TrackUpdateEvent(trackData)
        )
        Log.i(AudioTracksViewModel.TAG, "撤销音量变化UI更新, layoutIndex=${trackData.layoutIndex}")
        // The changed event is sent only after the update event.
        viewModel.events.emit(
            AudioTracksViewModel.TrackEvents.TrackChangedEvent(trackData)
        )
    }
}
