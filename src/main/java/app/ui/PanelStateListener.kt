/*
 * Copies the selected-panel state into the view model by ordinal. Ordinal 1 clears
 * isPanelExpanded; ordinal 0 sets it and refreshes the adapter when one exists.
 * AppConfig.notifyChanged runs in both of those cases, and any other ordinal is ignored.
 */
package app.ui

import bravevel.mp3cutter.musiceditor.view.SelectedPanelManager
import player.AppConfig

class PanelStateListener(
    private val owner: AudioPickFragment,
) : SelectedPanelManager.OnPanelStateChangeListener {
    override fun onStateChanged(state: SelectedPanelManager.PanelState) {
        val ordinal = state.ordinal
        val fragment = owner
        when (ordinal) {
            1 -> {
                fragment.viewModel.isPanelExpanded = false
                AppConfig.notifyChanged()
            }
            0 -> {
                fragment.viewModel.isPanelExpanded = true
                AppConfig.notifyChanged()
                val adapter = fragment.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
        return
    }
}
