/*
 * Holds an output page: a RecyclerView list and a play bar with a title and a play button, under a
 * LinearLayout root.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class FragmentOutputPageBinding(
    private val rootView: LinearLayout,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val playContainer: LinearLayout,
    @JvmField val playTitle: TextView,
    @JvmField val playButton: ImageView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
