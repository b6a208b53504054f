/*
 * Starts a merge of the view model's song list, passing true, each time the attached view is
 * clicked.
 */
package app.ui

import android.view.View

class AudioMergeClickListener(private val owner: MergeSortFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.viewModel.startMerge(owner.requireContext(), owner.viewModel.songList, true)
    }

}
