/*
 * Looks up every view of the fragment_media_pick layout once, when the binding is built, and
 * exposes each as a typed field. inflate() is the only way in: it inflates the layout without a
 * parent and passes the root to the private constructor, and getRoot() returns that same root,
 * which is also panelRoot.
 */
package bravevel.mp3cutter.musiceditor.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

/** View binding of fragment_media_pick. */
class FragmentMediaPickBinding private constructor(private val rootView: CoordinatorLayout) : ViewBinding {
    /**
     * Each lookup ends in !!, so a layout missing any of these ids makes construction throw
     * NullPointerException.
     */
    val arrow: ImageView = rootView.findViewById(R.id.arrow)!!
    val btnOk: TextView = rootView.findViewById(R.id.btn_ok)!!
    val folderSelected: TextView = rootView.findViewById(R.id.folder_selected)!!
    val headerGroup: Group = rootView.findViewById(R.id.header_group)!!
    val lvLoading: ProgressBar = rootView.findViewById(R.id.lv_loading)!!
    val panelRoot: CoordinatorLayout = rootView
    val recentFolder: ImageView = rootView.findViewById(R.id.recent_folder)!!
    val recycleview: RecyclerView = rootView.findViewById(R.id.recycleview)!!
    val search: ImageView = rootView.findViewById(R.id.search)!!
    val sort: ImageView = rootView.findViewById(R.id.sort)!!
    val swipeRefreshLayout: SwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)!!

    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        /**
         * With a null parent, the root's layout_* attributes are not turned into LayoutParams, and
         * the cast throws if the layout's root is not a CoordinatorLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentMediaPickBinding =
            FragmentMediaPickBinding(inflater.inflate(R.layout.fragment_media_pick, null, false) as CoordinatorLayout)
    }
}
