/*
 * Reads the current songs from AudioSyncUtil's live data, runs them through the view model's
 * processing and sorting, and applies them only when isSameSelection reports a change. The nested
 * update runs on the main thread: it first syncs the selection with the sorted songs without a
 * keyword, then rebuilds the shown list from model.selectedSongs, filtered by pendingName and
 * ordered by sortStatus. Keep that order, since the list is built from selectedSongs as read after
 * the sync call.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ringtone.SongSorter

class InitDataLambda(private val viewModel: BaseAudioMultiManagerViewModel) {

    suspend fun invoke() {
        val localSongs = AudioSyncUtil.songsLiveData.value
        // Null or empty live data leaves every state untouched and schedules nothing.
        if (localSongs.isNullOrEmpty()) return

        val processed = viewModel.processSongs(localSongs)
        val sorted = viewModel.sortSongs(processed)
        val isSame = BaseAudioMultiManagerViewModel.isSameSelection(viewModel, sorted)

        if (!isSame) {
            // Updates to the UI state are switched to Main, and are skipped entirely when the
            // sorted result matches the current selection.
            withContext(Dispatchers.Main) {
                InitDataUpdateLambda(viewModel, sorted).invoke()
            }
        }
    }

    internal class InitDataUpdateLambda(
        private val model: BaseAudioMultiManagerViewModel,
        private val songs: List<Song>
    ) {
        fun invoke() {
            // 更新 selectedSongs
            BaseAudioMultiManagerViewModel.syncSelectedSongs(model,
                SongSorter.filterAndSortSongs(
                    currentKeyword = null,
                    songs = songs,
                    currentSort = model.sortStatus
                )
            )

            // 基于新数据重新生成列表
            model.loadSongs(
                BaseAudioMultiManagerViewModel.SongListState(
                    SongSorter.filterAndSortSongs(
                        currentKeyword = model.pendingName,
                        songs = model.selectedSongs,
                        currentSort = model.sortStatus
                    )
                )
            )
        }
    }
}
