/*
 * Inflates fragment_search and holds its views: a swipe-to-refresh list, a loading view, an empty
 * state with an image and text, and a confirm button. The alias properties below let other screens
 * use their own names for the same views. Several names therefore refer to one view, and changing
 * the view through any alias changes what all the others return.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

/** The search list page (fragment_search): list, loading view, empty state, confirm button. */
class FragmentSearchBinding(
    private val rootView: CoordinatorLayout,
    @JvmField val coordinatorLayout: CoordinatorLayout,
    @JvmField val container: FrameLayout,
    @JvmField val swiLayout: SwipeRefreshLayout,
    @JvmField val searchList: RecyclerView,
    @JvmField val progress: View,
    @JvmField val emptyGroup: LinearLayout,
    @JvmField val bgImg: ImageView,
    @JvmField val emptyText: TextView,
    @JvmField val confirmButton: TextView
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView

    // The same views under the names SearchResultFragment and GlobalLayoutAdjuster use
    val refreshLayout: SwipeRefreshLayout get() = swiLayout
    val recyclerView: RecyclerView get() = searchList
    val loadingView: View get() = progress
    val emptyImage: ImageView get() = bgImg
    /**
     * cover, artwork and emptyImage all return bgImg, while controls and titleView both return
     * emptyText.
     */
    val cover: ImageView get() = bgImg
    val titleView: TextView get() = emptyText
    val artwork: ImageView get() = bgImg
    val controls: TextView get() = emptyText

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentSearchBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchBinding {
            // Always inflated detached; addView runs only when attachToParent is true and parent
            // is not null.
            val root = inflater.inflate(R.layout.fragment_search, parent, false) as CoordinatorLayout
            if (attachToParent) parent?.addView(root)
            // The root fills both rootView and coordinatorLayout, so coordinatorLayout is the root
            // itself. The other views are found by id.
            return FragmentSearchBinding(
                root, root, root.findViewById(R.id.container), root.findViewById(R.id.swiLayout),
                root.findViewById(R.id.searchList), root.findViewById(R.id.progress), root.findViewById(R.id.emptyGroup),
                root.findViewById(R.id.bgImg), root.findViewById(R.id.emptyText), root.findViewById(R.id.confirmButton)
            )
        }
    }
}
