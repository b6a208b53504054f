/*
 * Inflates the fragment_ringtone_tabs layout with no parent and looks up its tab strip and pager
 * once, while the binding is built.
 */
package y3

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.tabs.TabLayout

/** View binding of fragment_ringtone_tabs. */
class FragmentRingtoneTabsBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * findViewById gives null for an id missing from the layout, and the !! turns that into an
     * exception at construction rather than at first use.
     */
    val tabLayout: TabLayout = rootView.findViewById(R.id.tab_layout)!!
    val viewPager: ViewPager2 = rootView.findViewById(R.id.view_pager)!!

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With a null root the inflated view has no parent, so the caller must attach getRoot()
         * itself. The cast fails if the layout's root is not a LinearLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentRingtoneTabsBinding =
            FragmentRingtoneTabsBinding(inflater.inflate(R.layout.fragment_ringtone_tabs, null, false) as LinearLayout)
    }
}
