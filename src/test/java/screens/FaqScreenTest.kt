/*
 * Checks that FAQActivity.start records an intent that opens the FAQ with five tabs, with the
 * pager on tab 4.
 */
package screens

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaqScreenTest {
    @Test
    fun helpOpensTheFaqAtTheAskedTab() {
        val app = RuntimeEnvironment.getApplication()
        // Only the intent is recorded here; the test then builds the activity from it and idles
        // the looper so the pager reaches its first position.
        FAQActivity.start(app, "settings", 4, 0)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(FAQActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)!!
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)!!
        assertEquals(5, tabs.tabCount)
        // Tab 4 must carry faq_item_4_title and the pager must start on that tab.
        assertEquals(activity.getString(R.string.faq_item_4_title), tabs.getTabAt(4)!!.text)
        assertEquals(4, pager.currentItem)
    }
}
