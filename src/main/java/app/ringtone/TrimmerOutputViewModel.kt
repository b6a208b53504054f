/*
 * Configures a SearchViewModel for trimmer output files. It sets the source tags, the PICK audio
 * filter and the output-trimmer default sort, and a factory builds it for ViewModelProvider.
 */
package app.ringtone

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import sorting.SortDefaults
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.app.business.data.SortStatus

class TrimmerOutputViewModel : SearchViewModel() {

    override fun getSourceType(): BaseAudioItemView.Source {
        return BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_TRIMMER
    }

    override fun getAudioFilterType(): AudioSyncUtil.AudioFilterType {
        return AudioSyncUtil.AudioFilterType.PICK
    }

    override fun getListSource(): BaseAudioItemView.Source {
        return BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_TRIMMER
    }

    override fun getSortStatus(): SortStatus {
        return SortDefaults.outputTrimmerSortStatus()
    }

    /**
     * Ignores the saved bundle and always returns FileUtils.trimDir.
     */
    override fun restoreKeyword(savedInstanceState: Bundle?): String {
        return FileUtils.trimDir
    }

    class ViewModelFactory : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always constructs a new TrimmerOutputViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TrimmerOutputViewModel() as T
        }
    }
}
