/*
 * Emits one track-selected event for the given track data on the view model's events stream each
 * time run is called.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

// 删除片段时发送音轨选中事件
internal class DeleteFragmentEmitter(
    private val viewModel: AudioTracksViewModel,
    private val trackData: AudioTrackData
) {
    suspend fun run() {
        viewModel.events.emit(
            AudioTracksViewModel.TrackEvents.TrackSelectedEvent(trackData)
        )
    }
}
