/*
 * Robolectric tests of LoadingOpenAdActivity driven by the AdConfig fields the tests set. With the
 * config disabled, the screen stays open until the fetch timeout passes in looper time, then
 * finishes. With the config enabled, back does not close it. showAd(true) hides the progress view
 * and showAd(false) finishes the screen.
 */
package activities

import android.os.Looper
import android.view.View
import app.ads2.AdConfig
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.LoadingOpenAdActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadingOpenAdActivityTest {
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }

    @Test
    fun withoutTheAdConfigTheLoadingScreenGivesUpAfterTheFetchTimeout() {
        AdConfig.isConfigEnabled = false
        // The timeout is cut to 1000 ms, so idling 1100 ms of fake time crosses it. The screen is
        // still open right after setup and finishing only after the idle.
        AdConfig.fetchTimeoutMillis = 1_000L
        val activity = Robolectric.buildActivity(LoadingOpenAdActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun whileAdsAreOnBackStaysAndALoadedAdHidesTheProgress() {
        AdConfig.isConfigEnabled = true
        val activity = Robolectric.buildActivity(LoadingOpenAdActivity::class.java).setup().get()
        // Back is dispatched through onBackPressedDispatcher, and the screen staying open shows
        // the press is consumed while ads are on.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.showAd(true)
        // The progress view is expected to be INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress)!!.visibility)
        activity.showAd(false)
        assertTrue(activity.isFinishing)
    }
}
