/*
 * Shows the mixer output folder in a BaseAudioFragment, counting its selection through that
 * folder's view model.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMixerViewModel

class OutputMixerFragment : BaseAudioFragment() {
    override fun initViewModel() {
        viewModel = ViewModelProvider(
            this, AudioMultiManagerOutputMixerViewModel.Factory()
        ).get(
            AudioMultiManagerOutputMixerViewModel::class.java
        )
    }

    /**
     * Zero when the view model is not the mixer type.
     */
    override fun getSelectedCount(): Int {
        return (requireViewModel() as? AudioMultiManagerOutputMixerViewModel)?.getSelectedCount() ?: 0
    }
}
