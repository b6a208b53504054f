package app.ui

import android.view.View
import app.ringtone.RingtoneOutputsViewModel
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song

/** A folder picked in the outputs page's drop-down: shows its outputs. */
class FolderItemClickListener(private val fragment: RingtoneOutputsFragment) : (Directory) -> Unit {
    override fun invoke(directory: Directory) {
        fragment.folderPopup?.dismiss()
        fragment.selectedFolder = directory.name
        fragment.binding.folderSelected.text = directory.name
        (fragment.viewModel as? RingtoneOutputsViewModel)?.apply {
            folderName = directory.name
            folderPath = directory.path
            refreshData()
        }
        fragment.logFolderSelection()
    }
}

/** A tap beside the drop-down's list closes it. */
class FolderOutsideClickListener(private val fragment: RingtoneOutputsFragment) : () -> Unit {
    override fun invoke() {
        fragment.folderPopup?.dismiss()
    }
}

/** Hides the page's loading state. */
internal fun RingtoneOutputsFragment.hideLoading() {
    (viewModel as? RingtoneOutputsViewModel)?.mutableProgressVisible?.value = false
}

/** In front: scrolls to the row of the sound the slot has now. */
internal fun RingtoneOutputsFragment.handleFocusState(focus: Boolean) {
    if (!focus || app.ui.util.isFragmentUnusable(this, binding)) return
    val current = viewModel?.currentRingtonePath ?: return
    val index = adapter.items.indexOfFirst { (it as? Song)?.path == current }
    if (index >= 0) binding.rvAudios.scrollToPosition(index)
}
