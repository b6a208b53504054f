/*
 * Plugs the trim folder's songs into PlayerFragment through three hooks: the list view model, the
 * row source and an activity type number.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseAudioMultiManagerViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.AudioMultiManagerOutputTrimmerViewModel

/** The output tabs' page 1: the songs of the trim folder. */
class SecondOutputPageFragment : PlayerFragment() {
    /**
     * ViewModelProvider scoped to this fragment builds the view model with the Factory once, then
     * returns that same instance on later calls.
     */
    override fun createListViewModel(): BaseAudioMultiManagerViewModel =
        ViewModelProvider(this, AudioMultiManagerOutputTrimmerViewModel.Factory()).get(AudioMultiManagerOutputTrimmerViewModel::class.java)

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_OUTPUT_TRIMMER

    override fun getActivityType(): Int = 1
}
