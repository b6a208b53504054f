/*
 * Inflates fragment_faq and holds its app bar, tab strip and page view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class FragmentFaqBinding(
    private val rootView: LinearLayout,
    @JvmField val appbar: AppBarLayout,
    @JvmField val tabs: TabLayout,
    @JvmField val viewpager: ViewPager2
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFaqBinding {
            // Always inflated detached, then added to parent only when attachToParent is true. A
            // null parent with attach true adds nothing, and each !! throws NullPointerException
            // if an id is missing from the layout.
            val root = inflater.inflate(R.layout.fragment_faq, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return FragmentFaqBinding(root, root.findViewById(R.id.appbar)!!, root.findViewById(R.id.tabs)!!, root.findViewById(R.id.viewpager)!!)
        }
    }
}
