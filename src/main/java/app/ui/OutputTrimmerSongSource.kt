/*
 * Song source for the trimmer output list: loadSongsAsync runs ReadTrimmerOutputSongs on the
 * background dispatcher, filterSongs narrows the result with the PICK filter, and the title and
 * sort status come from fixed defaults. The factory builds it as a ViewModel.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.ReadTrimmerOutputSongs
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import coroutines.CoroutineDispatchers
import coroutines.Coroutines
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import sort.SortDefaults
import strings.StringDecoder
import viewmodels.BaseSongSource

class OutputTrimmerSongSource : BaseSongSource() {

    final override val source: BaseAudioItemView.Source
        get() = BaseAudioItemView.Source.SOURCE_OUTPUT_TRIMMER

    override suspend fun loadSongsAsync(list: List<Song>): List<Song> {
        return Coroutines.runOn(CoroutineDispatchers.background, ReadTrimmerOutputSongs(list))
    }

    /**
     * Uses the PICK filter type, so only songs that filter accepts reach the list.
     */
    override fun filterSongs(songs: List<Song>): List<Song> = AudioSyncUtil.filter(songs, AudioSyncUtil.AudioFilterType.PICK)


    override fun getTitle(): String = StringDecoder.decode("", "")

    override fun getSortStatus(): SortStatus = SortDefaults.status()

    class ViewModelFactory : ViewModelProvider.Factory {
        // Returns a new OutputTrimmerSongSource for whatever class is requested, cast to T.
        override fun <T : ViewModel> create(modelClass: Class<T>): T   = OutputTrimmerSongSource() as T
    }
}
