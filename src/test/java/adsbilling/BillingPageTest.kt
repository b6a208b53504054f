/*
 * Opens BillingFragment in a FragmentActivity and checks the prices the page shows and how a
 * purchase ends. openPage waits for the product answer by idling the main looper until the
 * lifetime price is filled in. The first test expects the monthly and lifetime prices and an empty
 * yearly one. The second expects a billing_error toast formatted with 6, with w0.i() and w0.j()
 * both false.
 */
package adsbilling

import android.os.Looper
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.R
import databinding.FragmentMembershipBinding
import dev.editor.billing.fragment.BillingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingPageTest {
    private fun openPage(): Pair<FragmentActivity, BillingFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = BillingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // 1200 rounds of 50 ms come to about 60 s. The loop returns early once the lifetime price
        // is set, and on timeout it returns anyway, leaving the failure to the assertions.
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((page.binding as FragmentMembershipBinding).lifetimeOption.price.isNotEmpty()) return activity to page
            Thread.sleep(50)
        }
        return activity to page
    }

    @Test
    fun pageAsksTheStoreForItsProductsAndShowsItsAnswer() {
        val (_, page) = openPage()
        val binding = page.binding as FragmentMembershipBinding
        assertEquals("$4.49", binding.monthlyOption.price)
        assertEquals("$26.99", binding.lifetimeOption.price)
        assertEquals("", binding.yearlyOption.price)
        assertFalse(w0.i())
    }

    @Test
    fun purchaseEndsUnpaidWithoutTurningProOn() {
        val (activity, page) = openPage()
        (page.binding as FragmentMembershipBinding).butonContainer.performClick()
        // The click's outcome reaches the toast through the main looper, so the looper is idled
        // before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.billing_error, 6), ShadowToast.getTextOfLatestToast())
        assertFalse(w0.i())
        assertFalse(w0.j())
    }
}
