/*
 * Bundles a LinearLayout root with its TabLayout and ViewPager2, and @JvmField exposes both as
 * plain fields without getters.
 */
package y3

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class OutputTabsBinding(
    private val rootView: LinearLayout,
    @JvmField val tabs: TabLayout,
    @JvmField val viewpager: ViewPager2
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
