/*
 * Holds the home screen's root frame and the ViewPager2 that pages its content.
 */
package databinding

import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBinding

class FragmentHomeBinding(
    private val rootView: FrameLayout,
    @JvmField val viewPager: ViewPager2
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
