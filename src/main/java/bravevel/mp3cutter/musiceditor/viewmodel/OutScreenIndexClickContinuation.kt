/*
 * Emits a SeekEvent for musicIndexId at once, then clears anything pending on S and posts a
 * DelayedIndexClickRunnable carrying all three arguments with delay T.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import app.ringtone.DelayedIndexClickRunnable

internal suspend fun AudioTracksViewModel.indexClick(
    musicIndexId: Long,
    originIndexId: Long,
    smooth: Boolean
) {
    // 1. 立即发射事件
    z.emit(AudioTracksViewModel.OutScreenEvents.SeekEvent(musicIndexId))
    // 2. (防抖) 取消所有旧的待处理任务。
    //    这确保了在快速连续点击时，只有【最后一个】点击的任务能真正执行。
    S.removeCallbacksAndMessages(null)
    // 3. 延迟执行点击任务
    val task = DelayedIndexClickRunnable(
        this@indexClick,
        musicIndexId,
        originIndexId,
        smooth
    )
    S.postDelayed(task, T)
}
