/*
 * Logs, then emits one clear-selections action on the view model's events stream each time run is
 * called.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.util.Log

// 清除所有选中状态
internal class ClearSelectionsEmitter(
    private val viewModel: AudioTracksViewModel
) {
    suspend fun run() {
        Log.i(AudioTracksViewModel.TAG, "清除所有选中的事件类型")
        viewModel.events.emit(AudioTracksViewModel.TrackEvents.ClearSelectionsAction)
    }
}
