/*
 * Covers the app-open ad from two sides. The first test sends a BaseActivity to the background and
 * back, expects LoadingOpenAdActivity to be started, and sees that screen finish once the no-fill
 * answer has been idled through. The second calls AdManager.tryShowAd directly. It must refuse
 * when w0.pro is true or the last show was just now, calling onAdFailed each time. It must accept
 * once the last show lies past showIntervalMillis.
 */
package adsbilling

import android.os.Looper
import base.BaseActivity
import bravevel.mp3cutter.musiceditor.activity.LoadingOpenAdActivity
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import app.ads2.AdConfig
import app.ads2.AdListeners
import app.ads2.AdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app-open ad: back in the foreground the app opens the loading screen, loads, and falls through on no fill. */
@RunWith(RobolectricTestRunner::class)
class OpenAdTest {
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }
    @Test
    fun backInForegroundLoadsTheOpenAdAndNoFillClosesTheLoadingScreen() {
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup()
        assertNull(shadowOf(home.get()).nextStartedActivity) // the launch itself is the splash's
        // pause, stop and start take the activity out of the started state and back, the round
        // trip that must open the loading screen.
        home.pause().stop().start()
        val intent = shadowOf(home.get()).nextStartedActivity
        assertEquals(LoadingOpenAdActivity::class.java.name, intent.component!!.className)
        shadowOf(Looper.getMainLooper()).idle() // the ad network answers: no fill
        // The loading screen is built from the recorded Intent after the ad answer was idled, so
        // it is already finishing once setup returns.
        val loading = Robolectric.buildActivity(LoadingOpenAdActivity::class.java, intent).setup().get()
        assertTrue(loading.isFinishing)
    }

    @After
    fun tearDown() {
        w0.pro = false
    }

    @Test
    fun premiumOrARecentShowKeepsTheOpenAdAway() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var failures = 0
        val check = object : AdListeners.CheckListener {
            override fun onAdFailed(message: String) { failures++ }
            override fun onAdLoaded() {}
        }
        w0.pro = true
        assertFalse(AdManager.tryShowAd(activity, check))
        w0.pro = false
        // Saving the current time as the last show puts the next call inside the interval.
        AdConfig.instance.saveLastShowTime(System.currentTimeMillis())
        assertFalse(AdManager.tryShowAd(activity, check))
        // Each refusal reports through onAdFailed, one for w0.pro and one for the recent show,
        // hence 2.
        assertEquals(2, failures)
        // Subtracting showIntervalMillis + 1 places the last show 1 ms beyond the interval. With
        // an interval of 30000 ms, for example, the saved time is now − 30001.
        AdConfig.instance.saveLastShowTime(System.currentTimeMillis() - AdConfig.instance.showIntervalMillis - 1)
        assertTrue(AdManager.tryShowAd(activity, check))
    }
}
