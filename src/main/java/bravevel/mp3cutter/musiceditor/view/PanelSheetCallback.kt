/*
 * Keeps the selected-songs panel's views in step with its bottom sheet. During a drag, the dim,
 * header and content views fade with the offset. Once the sheet settles, the title arrow,
 * visibility, panelState, isChangingState and the listeners are updated. All state lives on the
 * shared SelectedPanelManager, and its views and context are dereferenced with !!, so a callback
 * that arrives before they are set throws NullPointerException.
 */
package bravevel.mp3cutter.musiceditor.view

import android.view.View
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import player.AppConfig

class PanelSheetCallback(val panelManager: SelectedPanelManager) :
    BottomSheetBehavior.BottomSheetCallback() {
    // Fades the expanded views in and out with the sheet's slide offset
    override fun onSlide(view: View, offset: Float) {
        // BottomSheetBehavior gives offsets from -1 to 1, with negative values moving toward
        // hidden; for example -0.3 clamps to 0 and 1.2 to 1, so each alpha stays in 0..1.
        val clamped = if (offset < 0.0f) {
            0.0f
        } else if (offset > 1.0f) {
            1.0f
        } else {
            offset
        }
        val manager = panelManager
        // 0 is View.VISIBLE. Any positive offset reveals all three views, and the content view
        // alone is checked as the representative.
        if (offset > 0.0f && manager.expandedContentView!!.visibility != 0) {
            manager.expandedContentView!!.visibility = 0
            manager.expandedHeaderView!!.visibility = 0
            manager.dimView!!.visibility = 0
        }
        manager.dimView!!.alpha = clamped
        manager.expandedHeaderView!!.alpha = clamped
        manager.expandedContentView!!.alpha = clamped
        if (manager.slideListener != null) {
            manager.slideListener!!.onSlide(clamped)
        }
        // At exactly 0 the views become INVISIBLE (4), so they keep their layout but stop drawing.
        // A negative offset only sets their alpha to 0 and leaves their visibility unchanged.
        if (offset == 0.0f) {
            manager.expandedContentView!!.visibility = 4
            manager.expandedHeaderView!!.visibility = 4
            manager.dimView!!.visibility = 4
        }
    }

    override fun onStateChanged(view: View, newState: Int) {
        val manager = panelManager
        when (newState) {
            // 3 is STATE_EXPANDED: show the expand arrow, make the views visible, report slide 1.0
            // so listeners finish at fully open, clear isChangingState, then notify.
            3 -> {
                manager.panelState = SelectedPanelManager.PanelState.EXPANDED
                manager.titleView!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    manager.context!!.getDrawable(R.drawable.ic_arrow_expand),
                    null
                )
                manager.titleView!!.compoundDrawablePadding = m0_2.h(6)
                manager.expandedContentView!!.visibility = 0
                if (manager.slideListener != null) {
                    manager.slideListener!!.onSlide(1.0f)
                }
                manager.expandedHeaderView!!.visibility = 0
                manager.isChangingState = false
                if (manager.stateListener != null) {
                    manager.stateListener!!.onStateChanged(SelectedPanelManager.PanelState.EXPANDED)
                }
            }

            // 4 is STATE_COLLAPSED, and the guard skips the work if the panel is already
            // COLLAPSED. The views become GONE (8), and AppConfig.currentPath is cleared, so
            // PlayerErrorListener reports nothing until a path is set again.
            4 -> if (manager.panelState != SelectedPanelManager.PanelState.COLLAPSED) {
                manager.panelState = SelectedPanelManager.PanelState.COLLAPSED
                manager.titleView!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    manager.context!!.getDrawable(R.drawable.ic_arrow_collapsed),
                    null
                )
                manager.titleView!!.compoundDrawablePadding = m0_2.h(6)
                manager.expandedContentView!!.visibility = 8
                if (manager.slideListener != null) {
                    manager.slideListener!!.onSlide(0.0f)
                }
                manager.expandedHeaderView!!.visibility = 8
                manager.isChangingState = false
                AppConfig.reset()
                AppConfig.currentPath = null
                if (manager.stateListener != null) {
                    manager.stateListener!!.onStateChanged(SelectedPanelManager.PanelState.COLLAPSED)
                }
            }

            // 5 is STATE_HIDDEN: the whole panel view becomes GONE, but panelState is left as it
            // was and no state listener is told.
            5 -> {
                manager.panelView!!.visibility = 8
                manager.isChangingState = false
            }
        }
    }
}
