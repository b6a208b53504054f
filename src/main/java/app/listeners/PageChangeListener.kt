package app.listeners

import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.activity.SearchActivity

/** The search screen's pages: remembers the page in front. */
class PageChangeListener(private val activity: SearchActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.selectedTab = position
    }
}
