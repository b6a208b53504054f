/*
 * Sets isSelected on every song in allSongs, passes every id to updateSelectedIds with the same
 * flag, then rebuilds the shown list from pendingName and sortStatus.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import app.ringtone.SongSorter

internal suspend fun BaseAudioMultiManagerViewModel.selectAll(select: Boolean) {
    // 1. 更新原始数据源
    allSongs.forEach { it.isSelected = select }
    // 2. 全选/取消全选操作，更新 ID 集合
    val newSelectedIds = allSongs.map { it.id }

    updateSelectedIds(newSelectedIds,select)
    // 3. 重新应用过滤和排序，更新 UI
    val filteredAndSorted = SongSorter.filterAndSortSongs(pendingName, allSongs, sortStatus)
    loadSongs(BaseAudioMultiManagerViewModel.SongListState(filteredAndSorted))
}
