package home

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ui.OutputTabsFragment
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
    @Test
    fun pagesShowAndSelectItemGoesToOutputs() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val home = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home, "home").commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = home.binding!!.viewPager
        val adapter = pager.adapter as HomeFragment.HomePagerAdapter
        assertTrue(adapter.getFragment(0) is SettingsFragment)
        assertTrue(adapter.getFragment(1) is OutputTabsFragment)

        assertEquals(0, pager.currentItem)
        assertTrue(adapter.getFragment(0).isAdded)

        home.selectItem(7L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertTrue(adapter.getFragment(1).isAdded)
    }
}
