/*
 * Hosts SettingsFragment in a bare FragmentActivity and clicks its list rows. Robolectric's record
 * of started activities then shows which screen each row opens. Rows are told apart by the id of
 * their item value, or by their view type for the select row. The pro banner is the list's first
 * child.
 */
package screens

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.SettingsFragment
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import bravevel.mp3cutter.musiceditor.activity.FeedbackActivity
import bravevel.mp3cutter.musiceditor.activity.LanguageActivity
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity
import bravevel.mp3cutter.musiceditor.view.SettingsCommonItemView
import bravevel.mp3cutter.musiceditor.view.SettingsProItemView
import bravevel.mp3cutter.musiceditor.view.SettingsSelectItemView
import androidx.datastore.preferences.protobuf.w0
import dev.editor.billing.activity.BillingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rate.RateDialogFragment

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /** The settings list hosted in a plain FragmentActivity, laid out tall enough for every row. */
    private fun hostSettings(): Pair<FragmentActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rv_settings)!!
        // RecyclerView only creates child views for the area it is laid out in, so a fixed 1080 by
        // 4000 layout is needed for getChildAt to reach every row.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return activity to list
    }

    @Test
    fun eachSettingsRowOpensWhatItNames() {
        val (activity, list) = hostSettings()
        val shadow = shadowOf(activity)

        // Finds the row whose id matches and clicks its first child view. It then idles the looper
        // so the click's work finishes before the next assertion. It throws if no row carries the
        // id.
        fun click(id: Int) {
            // Lays the list out again before each search so its children match the adapter as it
            // stands after the previous click.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                val rowId = when (row) {
                    is SettingsCommonItemView -> row.itemValue?.id
                    is SettingsSelectItemView -> 1007
                    else -> null
                }
                if (rowId == id) {
                    (row as android.view.ViewGroup).getChildAt(0).performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    return
                }
            }
            throw AssertionError("no row $id")
        }

        click(1002)
        // nextStartedActivity takes the oldest recorded start off Robolectric's queue, so each
        // assertion sees only the start caused by the click just before it.
        assertEquals(FAQActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(1005)
        assertEquals(FeedbackActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(1007)
        assertEquals(LanguageActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        click(1003)
        val privacy = shadow.nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, privacy.component!!.className)
        // Both policy rows open PolicyActivity and differ only by the policy_type extra: 0 for
        // this row and 1 for the next. The default of -1 would show that the extra is missing.
        assertEquals(0, privacy.getIntExtra("policy_type", -1))
        click(1004)
        assertEquals(1, shadow.nextStartedActivity.getIntExtra("policy_type", -1))
        click(1006)
        // This row starts no activity; it must add a RateDialogFragment to the host's fragment
        // manager.
        assertTrue(activity.supportFragmentManager.fragments.any { it is RateDialogFragment })
    }

    @Test
    fun theProBannerOpensTheBillingPage() {
        val (activity, list) = hostSettings()
        (list.getChildAt(0) as SettingsProItemView).getChildAt(0).performClick()

        val billing = shadowOf(activity).nextStartedActivity
        assertEquals(BillingActivity::class.java.name, billing.component!!.className)
        assertTrue(billing.hasExtra("from"))
        assertFalse(w0.i())
    }
}
