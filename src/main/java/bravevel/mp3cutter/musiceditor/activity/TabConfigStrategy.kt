package bravevel.mp3cutter.musiceditor.activity

import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** The search screen's tab titles: all, trim, merge, mix (the pager's page order). */
class TabConfigStrategy(private val activity: SearchActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val titles = intArrayOf(R.string.output_tab_all, R.string.output_tab_trim, R.string.output_tab_merge, R.string.output_tab_mix)
        tab.text = activity.getString(titles[position])
    }
}
