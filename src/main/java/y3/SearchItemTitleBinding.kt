package y3

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** item_search_item_title: a section title of the search results. */
class SearchItemTitleBinding(
    @JvmField val rootView: ConstraintLayout,
    @JvmField val tvTitle: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
