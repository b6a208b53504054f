package listener

import android.view.View
import app.ui.AudioPickFragment
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickMultiSearchViewModel

/** Clicks on the search pick screen; 2 = the confirm button: the picked songs go on. */
class ProgressClickListener(private val fragment: AudioPickFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            2 -> (fragment.viewModel as? AudioPickMultiSearchViewModel)?.returnSelection(fragment.requireActivity())
        }
    }
}
