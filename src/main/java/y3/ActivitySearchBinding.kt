/*
 * Holds the search screen's views, which are handed in already found: the query box, the tabs and
 * their pages, the container and the mask.
 */
package y3

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import dev.android.player.widget.text.EditText

/** activity_search: toolbar with the query box, the tab pages, the single-page container and the mask. */
class ActivitySearchBinding(
    private val rootView: ConstraintLayout,
    @JvmField val maskView: View,
    @JvmField val containView: FrameLayout,
    @JvmField val ivClear: ImageView,
    @JvmField val ivSearch: ImageView,
    @JvmField val query: EditText,
    @JvmField val tabContainer: FrameLayout,
    @JvmField val tabs: TabLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val viewpager: ViewPager2
) : ViewBinding {
    /**
     * Narrows the root's type to ConstraintLayout, so callers get the root without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
