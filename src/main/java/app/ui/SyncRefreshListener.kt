/*
 * Pull-to-refresh handler that starts AudioSyncService's controller with the owner fragment's
 * context. requireContext throws if the fragment is not attached.
 */
package app.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService

class SyncRefreshListener(
    private val owner: AudioPickFragment2,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        owner.viewModel
        val context = owner.requireContext()
        AudioSyncService.controller.start(context)
        return
    }
}
