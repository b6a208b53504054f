package app.ui

import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickMultiSearchViewModel

/** The selected-songs panel's confirm: the picked songs go on, as the confirm button does. */
class PanelActionListener(private val fragment: AudioPickFragment) : () -> Unit {
    override fun invoke() {
        (fragment.viewModel as? AudioPickMultiSearchViewModel)?.returnSelection(fragment.requireActivity())
    }
}
