package scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A vertical list with its scroll bar shown while it scrolls. */
fun RecyclerView.setupFastScroll() {
    if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    isVerticalScrollBarEnabled = true
    isScrollbarFadingEnabled = true
}
