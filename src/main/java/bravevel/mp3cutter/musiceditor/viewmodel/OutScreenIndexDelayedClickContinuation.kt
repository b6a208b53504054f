/*
 * Follows the same emit, clear, post sequence as indexClick, but the deferred work is a
 * DelayedIndexClickTask.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import app.ringtone.DelayedIndexClickTask

internal suspend fun AudioTracksViewModel.outScreenIndexDelayedClick(
    musicIndexId: Long,
    originIndexId: Long,
    smooth: Boolean
) {
    // This is emitted before S is cleared, so every click still seeks, even when a later click
    // cancels its task.
    z.emit(AudioTracksViewModel.OutScreenEvents.SeekEvent(musicIndexId))
    // 2. (防抖) 取消所有旧的待处理任务。
    S.removeCallbacksAndMessages(null)
    S.postDelayed(DelayedIndexClickTask(this, musicIndexId, originIndexId, smooth), T)
}
