/*
 * Ties an output page to the mix folder's view model, the mix source type and activity type 3.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMixerViewModel

/** The output tabs' page 3: the songs of the mix folder. */
class FourthOutputPageFragment : PlayerFragment() {
    /**
     * Scoped to this fragment, so the same model comes back for as long as the fragment lives.
     */
    override fun createListViewModel(): BaseAudioMultiManagerViewModel =
        ViewModelProvider(this, AudioMultiManagerOutputMixerViewModel.Factory()).get(AudioMultiManagerOutputMixerViewModel::class.java)

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_OUTPUT_MIX

    /**
     * Type 3 is handed to the multi-manager when a row is long-pressed.
     */
    override fun getActivityType(): Int = 3
}
