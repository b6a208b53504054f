/*
 * Shows the all-outputs folder in a BaseAudioFragment, counting its selection through that
 * folder's view model.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputAllViewModel

class OutputAllFragment : BaseAudioFragment() {
    override fun initViewModel() {
        viewModel = ViewModelProvider(
            this, AudioMultiManagerOutputAllViewModel.Factory()
        ).get(
            AudioMultiManagerOutputAllViewModel::class.java
        )
    }

    /**
     * Zero when the view model is not the all-outputs type.
     */
    override fun getSelectedCount(): Int {
        return (requireViewModel() as? AudioMultiManagerOutputAllViewModel)?.getSelectedCount() ?: 0
    }
}
