/*
 * Plugs the merge folder's songs into PlayerFragment through three hooks: the list view model, the
 * row source and an activity type number.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputMergerViewModel

/** The output tabs' page 2: the songs of the merge folder. */
class ThirdOutputPageFragment : PlayerFragment() {
    /**
     * ViewModelProvider scoped to this fragment builds the view model with the Factory once, then
     * returns that same instance on later calls.
     */
    override fun createListViewModel(): BaseAudioMultiManagerViewModel =
        ViewModelProvider(this, AudioMultiManagerOutputMergerViewModel.Factory()).get(AudioMultiManagerOutputMergerViewModel::class.java)

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_OUTPUT_MERGER

    override fun getActivityType(): Int = 2
}
