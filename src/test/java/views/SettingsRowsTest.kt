/*
 * Checks the two settings row binders together in one list. A category row must show its title. A
 * common row must show its title and hide an empty description, and a click on its first child
 * must pass its own data object to onItemClick.
 */
package views

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.SettingsCategoryAdapter
import app.ui2.SettingsCommonAdapter
import bravevel.mp3cutter.musiceditor.R
import com.drakeet.multitype.MultiTypeAdapter
import dev.android.player.framework.data.model.SettingsCategoryItemData
import dev.android.player.framework.data.model.SettingsCommonItemData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRowsTest {

    @Test
    fun settingsRowsShowTheirDataAndReportTheClickedItem() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var clicked: SettingsCommonItemData? = null
        // The empty last string is expected to leave tv_desc GONE below; neither the 3 nor the
        // icon is checked.
        val help = SettingsCommonItemData(3, R.drawable.ic_more, "Help", "")
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MultiTypeAdapter().apply {
                register(SettingsCategoryItemData::class.java, SettingsCategoryAdapter())
                register(SettingsCommonItemData::class.java, SettingsCommonAdapter().apply {
                    // Keeps the data handed back, so the click can be matched by identity with
                    // assertSame.
                    onItemClick = { _, data -> clicked = data }
                })
                items = listOf(SettingsCategoryItemData("General"), help)
            }
        }
        activity.setContentView(recyclerView)
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 1080, 1920)

        assertEquals("General", recyclerView.getChildAt(0).findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val helpRow = recyclerView.getChildAt(1)
        assertEquals("Help", helpRow.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(View.GONE, helpRow.findViewById<TextView>(R.id.tv_desc)!!.visibility)

        (helpRow as android.view.ViewGroup).getChildAt(0).performClick()
        // The click made on the row's first child just above must reach onItemClick with the help
        // object itself.
        assertSame(help, clicked)
    }
}
