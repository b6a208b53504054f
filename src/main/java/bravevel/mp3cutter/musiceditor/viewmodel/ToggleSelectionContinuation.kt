/*
 * Flips one song's selection in two separate places: the flag on matching entries of selectedSongs
 * and the id list in mutableSelectedIds. It then rebuilds the shown list from allSongs.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song
import app.ringtone.SongSorter

internal suspend fun BaseAudioMultiManagerViewModel.toggleSelection(song: Song) {
    // 1. 切换所有匹配歌曲的选中状态
    selectedSongs.forEach {
        if (it.id == song.id) {
            it.isSelected = !it.isSelected
        }
    }

    // 2. 更新 ID 集合
    val songIdToToggle = song.id
    // 使用 LiveData 中列表的可变副本进行操作
    val currentSelectedIds = mutableSelectedIds.value?.toMutableList() ?: mutableListOf()

    // The id is added or removed by presence, while the flag flips from its own value. If the id
    // is absent but the flag is true, the id gets added and the flag becomes false.
    if (currentSelectedIds.contains(songIdToToggle)) {
        currentSelectedIds.remove(songIdToToggle)
    } else {
        currentSelectedIds.add(songIdToToggle)
    }
    // 将更新后的集合发布回 LiveData
    mutableSelectedIds.value = currentSelectedIds

    // 3. 重新应用过滤和排序，更新 UI
    val filteredAndSorted = SongSorter.filterAndSortSongs(pendingName, allSongs, sortStatus)
    loadSongs(BaseAudioMultiManagerViewModel.SongListState(filteredAndSorted))

}
