/*
 * Supplies the hooks for the list of all output songs. Incoming songs are handed to
 * ReadAllOutputSongs on the IO dispatcher and sorted by AudioSyncUtil with filter type NONE. The
 * default sort comes from SortDefaults.outputAllSortStatus().
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.ReadAllOutputSongs
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sorting.SortDefaults

class AudioMultiManagerOutputAllViewModel : BaseAudioMultiManagerViewModel() {
    class Factory : ViewModelProvider.Factory {
        /**
         * Creates a new instance regardless of modelClass, so this factory serves only this view
         * model.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AudioMultiManagerOutputAllViewModel() as T
    }

    /**
     * withContext runs the ReadAllOutputSongs block on Dispatchers.IO and suspends the caller
     * until it returns. A null input is passed to that block as is.
     */
    override suspend fun processSongs(allSongs: List<Song>?): List<Song> =
        withContext(Dispatchers.IO, ReadAllOutputSongs(allSongs))

    override fun sortSongs(songs: List<Song>): List<Song> =
        AudioSyncUtil.sort(songs, AudioSyncUtil.AudioFilterType.NONE)

    override fun defaultSortStatus(): SortStatus = SortDefaults.outputAllSortStatus()
}
