package app.ui.util

import android.view.View

object ViewBoundsUtil {

    @JvmStatic
    fun setClickAction(view: View, action: (View) -> Unit) {
        view.setOnClickListener { action(it) }
    }

    /** Rounds [view]'s top corners by [top] px and its bottom corners by [bottom] px, clipping to them. */
    @JvmStatic
    fun applyBounds(view: View, top: Number, bottom: Number) {
        view.outlineProvider = RoundedOutlineProvider(top.toFloat(), top.toFloat(), bottom.toFloat(), bottom.toFloat())
        view.clipToOutline = true
    }

    /** Shows or hides [view] (helper E: the bottom ad slot). */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
