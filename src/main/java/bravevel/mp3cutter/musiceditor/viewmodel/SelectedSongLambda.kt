/*
 * Makes the song with trackId the only selected one in selectedSongs, adds the id to
 * mutableSelectedIds if it is absent, and reloads the list when that song is present.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import app.ringtone.SongSorter

class SelectedSongLambda(
    private val trackId: Long,
    private val model: BaseAudioMultiManagerViewModel
) {

    suspend fun invoke() {

        // -1 means no track, so nothing changes.
        if (trackId == -1L) return

        // 更新所有 Song 的选中状态
        model.selectedSongs.forEach { song ->
            song.isSelected = song.id == trackId
        }

        // 同步更新 mutableSelectedIds
        val newIds = model.mutableSelectedIds.value.orEmpty().toMutableList()
        // Earlier ids are kept and duplicates are skipped, so with [3, 5] and trackId 5 the list
        // stays [3, 5].
        if (!newIds.contains(trackId)) newIds += trackId
        model.mutableSelectedIds.value = newIds

        val filtered = model.selectedSongs
        // If no song has this id, the list is not reloaded.
        val foundInList = filtered.any { it.id == trackId }

        // 只有在当前 songList 显示了该项时才更新显示
        if (foundInList) {
            model.loadSongs(
                BaseAudioMultiManagerViewModel.SongListState(
                    SongSorter.filterAndSortSongs(
                        currentKeyword = model.pendingName,
                        songs = filtered,
                        currentSort = model.sortStatus
                    )
                )
            )
        }
    }
}
