/*
 * Shows the trimmer output folder in a BaseAudioFragment, counting its selection through that
 * folder's own view model.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputTrimmerViewModel

class OutputTrimmerFragment : BaseAudioFragment() {
    override fun initViewModel() {
        viewModel = ViewModelProvider(
            this, AudioMultiManagerOutputTrimmerViewModel.Factory()
        ).get(
            AudioMultiManagerOutputTrimmerViewModel::class.java
        )
    }

    /**
     * Zero when the view model is not the trimmer type.
     */
    override fun getSelectedCount(): Int {
        return (requireViewModel() as? AudioMultiManagerOutputTrimmerViewModel)?.getSelectedCount() ?: 0
    }
}
