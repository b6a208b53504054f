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

    /** [view]'s bounds on the screen. */
    @JvmStatic
    fun getBounds(view: View): android.graphics.Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return android.graphics.Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    /** A search result list: dragging it puts the keyboard away. */
    @JvmStatic
    fun attach(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(list: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING) {
                    val imm = list.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.hideSoftInputFromWindow(list.windowToken, 0)
                }
            }
        })
    }

    @JvmStatic
    fun configure(recyclerView: androidx.recyclerview.widget.RecyclerView) = attach(recyclerView)

    @JvmStatic
    fun scrollToPosition(position: Int, recyclerView: androidx.recyclerview.widget.RecyclerView) = scrollIntoView(position, recyclerView)

    /** Scrolls [recyclerView] so that row [position] shows, if it is off screen. */
    @JvmStatic
    fun scrollIntoView(position: Int, recyclerView: androidx.recyclerview.widget.RecyclerView) {
        val manager = recyclerView.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return
        if (position < manager.findFirstCompletelyVisibleItemPosition() || position > manager.findLastCompletelyVisibleItemPosition()) {
            recyclerView.scrollToPosition(position)
        }
    }

    /** The query box's hint [text] at [textSizePx], its text starting [paddingPx] in. */
    @JvmStatic
    fun applyHint(editText: android.widget.EditText, text: String?, textSizePx: Number, paddingPx: Number) {
        editText.hint = text?.let {
            android.text.SpannableString(it).apply {
                setSpan(android.text.style.AbsoluteSizeSpan(textSizePx.toInt()), 0, it.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        editText.setPaddingRelative(paddingPx.toInt(), editText.paddingTop, editText.paddingEnd, editText.paddingBottom)
    }
}
