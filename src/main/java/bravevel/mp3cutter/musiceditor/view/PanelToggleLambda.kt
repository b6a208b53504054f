/*
 * Click handler that toggles the selected panel. An EXPANDED panel collapses, and any other state,
 * including HIDDEN, calls expand().
 */
package bravevel.mp3cutter.musiceditor.view

import android.view.View
import kotlin.jvm.internal.Lambda

class PanelToggleLambda(val panelManager: SelectedPanelManager) : Lambda<Unit>(1),
    (View) -> Unit {
    override fun invoke(view: View) {
        val manager = panelManager
        if (manager.panelState === SelectedPanelManager.PanelState.EXPANDED) {
            manager.collapse()
        } else {
            manager.expand()
        }
    }
}
