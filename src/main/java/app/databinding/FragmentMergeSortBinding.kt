/*
 * Inflates fragment_merge_sort and holds the merge list, the preview player view, the progress
 * text and the merge button.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.AudioMergePlayerView

class FragmentMergeSortBinding(
    private val rootView: LinearLayout,
    @JvmField val contentView: LinearLayout,
    @JvmField val mergeList: RecyclerView,
    @JvmField val playerView: AudioMergePlayerView,
    @JvmField val mergeProgress: TextView,
    @JvmField val btnMerge: Button
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMergeSortBinding {
            // Inflated detached and added to parent only when attachToParent is true and parent is
            // not null.
            val root = inflater.inflate(R.layout.fragment_merge_sort, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            // The root is passed twice, so contentView is the root layout itself, not a child.
            // Each !! throws if the layout lacks that id.
            return FragmentMergeSortBinding(root, root, root.findViewById(R.id.merge_list)!!, root.findViewById(R.id.player_view)!!, root.findViewById(R.id.merge_progress)!!, root.findViewById(R.id.btn_merge)!!)
        }
    }
}
