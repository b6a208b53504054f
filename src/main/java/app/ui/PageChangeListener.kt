/*
 * Reacts to page selection in OutputTabsFragment. It stops playback on the page being left and
 * hides that page, then records the new index both in the fragment and in shared preferences.
 * Finally it calls AdLauncher.show for the host activity.
 */
package app.ui

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import app.ui.util.ConsentManager
import strings.StringDecoder
import d3.AdLauncher

class PageChangeListener(private val owner: OutputTabsFragment) :
    ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val tabsFragment = owner
        // Skips the first selection (currentPage -1) and reselection of the same page, so only a
        // real switch acts; e.g. moving from 1 to 3 stops page 1.
        if (tabsFragment.currentPage != -1 && tabsFragment.currentPage != position) {
            (tabsFragment.pagerAdapter.getFragment(tabsFragment.currentPage) as? BaseOutputFragment)?.apply {
                this.stopPlayback()
                this.onPageHidden()
            }
        }
        tabsFragment.currentPage = position
        ConsentManager.getInstance(tabsFragment.context)
        val editor = ConsentManager.prefs.edit()
        // Stores the index under library_vp_index.
        editor.putInt("library_vp_index", position)
        editor.apply()
        (tabsFragment.context as? Activity)?.let { activity ->
            AdLauncher.show(
                activity,
                StringDecoder.decode("", ""),
                4
            )
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }
    override fun onPageScrollStateChanged(state: Int) {}
}
