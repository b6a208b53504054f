/*
 * Supplies the hooks for the list of all songs: incoming songs pass through unchanged,
 * AudioSyncUtil sorts them with filter type NONE, and the default sort is SortStatus("dateAdded",
 * -1).
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import java.util.ArrayList

class AudioMultiManagerAllViewModel : BaseAudioMultiManagerViewModel() {
    class Factory : ViewModelProvider.Factory {
        /**
         * Returns a new instance whatever modelClass asks for, through an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AudioMultiManagerAllViewModel() as T
    }

    /**
     * A null input becomes a new empty ArrayList, so callers always get a non-null list.
     */
    override suspend fun processSongs(allSongs: List<Song>?): List<Song> =
        allSongs ?: ArrayList()

    override fun sortSongs(songs: List<Song>): List<Song> =
        AudioSyncUtil.sort(songs, AudioSyncUtil.AudioFilterType.NONE)

    override fun defaultSortStatus(): SortStatus = SortStatus("dateAdded", -1)
}
