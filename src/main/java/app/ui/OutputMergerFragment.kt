/*
 * Fragment whose view model is an AudioMultiManagerOutputMergerViewModel, built through its
 * Factory and scoped to this fragment; the selected count is read from it.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMergerViewModel

class OutputMergerFragment : BaseAudioFragment() {
    override fun initViewModel() {
        viewModel = ViewModelProvider(
            this, AudioMultiManagerOutputMergerViewModel.Factory()
        ).get(
            AudioMultiManagerOutputMergerViewModel::class.java
        )
    }

    override fun getSelectedCount(): Int {
        // Returns 0 when the view model is not an AudioMultiManagerOutputMergerViewModel.
        return (requireViewModel() as? AudioMultiManagerOutputMergerViewModel)?.getSelectedCount() ?: 0
    }
}
