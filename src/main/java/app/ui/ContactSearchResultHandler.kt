/*
 * One owner-typed handler serves two roles: it names the output tabs for a TabLayoutMediator and
 * ends the activity from a toolbar menu. The owner must be a Fragment for tab naming and an
 * Activity for the menu, or the matching cast throws.
 */
package app.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Names the output tabs (owner OutputTabsFragment) and closes the FAQ from its comfort menu (owner FAQActivity). */
class ContactSearchResultHandler(private val owner: Any) :
    TabLayoutMediator.TabConfigurationStrategy, Toolbar.OnMenuItemClickListener {

    /**
     * Position indexes OUTPUT_TAB_TITLES, so only positions 0 to 3 have a title. Any other
     * position throws.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val fragment = owner as androidx.fragment.app.Fragment
        tab.text = fragment.getString(OUTPUT_TAB_TITLES[position])
    }

    /**
     * Every menu item closes the activity and is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        (owner as android.app.Activity).finish()
        return true
    }

    companion object {
        /**
         * Tab order: position 0 all, 1 trim, 2 merge, 3 mix.
         */
        val OUTPUT_TAB_TITLES = intArrayOf(R.string.output_tab_all, R.string.output_tab_trim, R.string.output_tab_merge, R.string.output_tab_mix)
    }
}
