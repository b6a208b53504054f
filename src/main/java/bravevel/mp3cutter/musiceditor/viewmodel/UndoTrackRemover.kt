/*
 * Looks up the cached track by the given track's id and emits a selected event with the cached
 * entry.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

// 撤销后按id查找缓存的音轨并发送选中事件
internal class UndoTrackRemover(
    private val viewModel: AudioTracksViewModel,
    private val trackData: AudioTrackData
) {
    suspend fun run() {
        // An id missing from trackDataById emits nothing.
        viewModel.trackDataById[trackData.id]?.let { cachedTrackData ->
            viewModel.events.emit(
                AudioTracksViewModel.TrackEvents.TrackSelectedEvent(cachedTrackData)
            )
        }
    }
}
