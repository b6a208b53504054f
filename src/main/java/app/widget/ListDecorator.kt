package app.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/** Song lists update rows in place (play state, selection number): no change animation. */
object ListDecorator {
    fun apply(recyclerView: RecyclerView) {
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    fun bind(recyclerView: RecyclerView) = apply(recyclerView)
}
