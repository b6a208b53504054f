/*
 * Opens the rating dialog through PolicyOpener and checks its two outcomes. Five stars then rate
 * must open the Play Store page for this package, while three stars then rate only dismiss the
 * dialog.
 */
package screens

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rate.RateDialogFragment
import rating.PolicyOpener

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    /**
     * After PolicyOpener.open, the main looper is idled so the dialog fragment is added; single
     * fails the test unless exactly one dialog is shown.
     */
    private fun open(): Pair<FragmentActivity, RateDialogFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PolicyOpener.open(activity, false)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<RateDialogFragment>().single()
    }

    /**
     * A five-star rating must start an ACTION_VIEW intent for this package's Play Store details
     * page.
     */
    @Test
    fun fiveStarsOpenTheStorePage() {
        val (activity, dialog) = open()
        dialog.binding.rateIvStar5.performClick()
        dialog.binding.rateTvRate.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.VIEW", intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", intent.dataString)
    }

    /**
     * A three-star rating must be stored as 3; rating then starts no activity and removes the
     * dialog once the looper idles.
     */
    @Test
    fun threeStarsOnlyDismiss() {
        val (activity, dialog) = open()
        dialog.binding.rateIvStar3.performClick()
        assertEquals(3, dialog.rating)
        dialog.binding.rateTvRate.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(emptyList<RateDialogFragment>(),
            activity.supportFragmentManager.fragments.filterIsInstance<RateDialogFragment>())
    }
}
