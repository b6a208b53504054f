/*
 * Hosts HomeFragment in a themed FragmentActivity and checks its pager: which fragment each page
 * holds, the move to the outputs page on selectItem, the tab titles and tab clicks, and that each
 * of the cut, mix and merge buttons starts AudioPickActivity with extras. JUnit builds a new test
 * instance for each test, so each test gets its own activity and fragment from the field
 * initialisers.
 */
package home

import android.Manifest
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ui.OutputTabsFragment
import app.ui.RingtoneFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import com.google.android.material.tabs.TabLayout
import app.ui.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.HomeFragment

/** The home pager hosted in a plain FragmentActivity (MainActivity's guards stay in front of the real host). */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    }
    private val home = HomeFragment().also {
        // commitNow attaches the fragment before the looper idle runs its queued work, so binding
        // and the pager are in place when the tests read them.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it, "home").commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pagesShowAndSelectItemGoesToOutputs() {
        val pager = home.binding!!.viewPager
        val adapter = pager.adapter as HomeFragment.HomePagerAdapter
        assertTrue(adapter.getFragment(0) is SettingsFragment)
        assertTrue(adapter.getFragment(1) is OutputTabsFragment)

        assertEquals(0, pager.currentItem)
        assertTrue(adapter.getFragment(0).isAdded)

        // selectItem(7L) is expected to land on page 1, the outputs page, and to add that page's
        // fragment.
        home.selectItem(7L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertTrue(adapter.getFragment(1).isAdded)
    }

    @Test
    fun tabsReachEachPageAndCutMixMergeOpenThePickScreen() {
        // The ringtone page's permission request would name the hidden permission strings: granted, as in its tests.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabs)
        val adapter = home.binding!!.viewPager.adapter as HomeFragment.HomePagerAdapter
        assertEquals(listOf("Settings", "My works", "Ringtone"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        for ((i, page) in listOf(2 to RingtoneFragment::class.java, 1 to OutputTabsFragment::class.java)) {
            // Tab 2 is clicked before tab 1, so each click moves the pager away from its current
            // page.
            tabs.getTabAt(i)!!.view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, home.binding!!.viewPager.currentItem)
            assertTrue(page.isInstance(adapter.getFragment(i)) && adapter.getFragment(i).isAdded)
        }
        for (id in listOf(R.id.home_cut, R.id.home_mix, R.id.home_merge)) {
            home.requireView().findViewById<android.view.View>(id).performClick()
            // nextStartedActivity takes the intent off the queue, so each turn checks the intent
            // its own click started.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(AudioPickActivity::class.java.name, started.component!!.className)
            assertTrue(started.extras != null)   // the pick screen reads its extras as its arguments
        }
    }
}
