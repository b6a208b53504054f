/*
 * Configures the shared search view model for mixer output: the mix source type, the pick filter
 * and the mixer sort defaults, with the mix folder path as its keyword.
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

/** The search over the mixer output folder (the search screen's mix tab), as [TrimmerOutputViewModel] for trims. */
class MixerOutputViewModel : SearchViewModel() {

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_MIX

    override fun getAudioFilterType(): AudioSyncUtil.AudioFilterType = AudioSyncUtil.AudioFilterType.PICK

    override fun getSortStatus(): SortStatus = SortDefaults.outputMixerSortStatus()

    /**
     * The saved state is ignored, so every restore gets the mix folder path.
     */
    override fun restoreKeyword(savedInstanceState: Bundle?): String = FileUtils.mixDir

    /**
     * Ignores modelClass and always builds a MixerOutputViewModel.
     */
    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return MixerOutputViewModel() as T
        }
    }
}
