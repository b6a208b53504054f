package app.ringtone

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import base.BaseViewModel
import app.query.SongQuery

/**
 * Reloads the visible list from the latest [AudioSyncUtil] snapshot and posts
 * it as `StateEvent(SongQuery, 11)` so the list is redrawn.
 */
class ReloadDataCoroutine(
    private val viewModel: BaseAudioOutputViewModel,
) {

    /**
     * Rebuilds the list from the current [AudioSyncUtil.audiosLiveData] value and posts it.
     */
    suspend fun reloadData() {
        val result = viewModel.filterSongs(
            BaseAudioOutputViewModel.loadSongs(
                viewModel,
                AudioSyncUtil.audiosLiveData.value,
            ),
        )
        viewModel.postEvent(
            BaseViewModel.StateEvent(SongQuery(result), 11),
        )
    }
}
