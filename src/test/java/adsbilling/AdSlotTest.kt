/*
 * Drives BottomAdLifecycleObserver on a bare FrameLayout slot inside a FragmentActivity. There is
 * no ad fill in this environment. Once the observer is added, FirstAdManager.delegate is set, and
 * after the main looper is idled, both managers' delegates are null again. The slot keeps its
 * loading view, and the activity keeps running. The second test sets w0.pro and expects the slot
 * to turn GONE on the next resume.
 */
package adsbilling

import android.os.Looper
import android.widget.FrameLayout
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import ads.FirstAdManager
import ads.SecondAdManager
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.ad.bottom.BottomAdLifecycleObserver
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdSlotTest {
    companion object {
        /**
         * A minimal Lottie JSON with no layers. Other test classes register it through this
         * constant too.
         */
        const val BLANK_ANIMATION = """{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":10,"h":10,"layers":[]}"""
    }

    @Before
    fun setUp() {
        // The slot's loading animation name is a hidden string, handed back as "": register a blank one under it.
        LottieCompositionFactory.fromJsonStringSync(BLANK_ANIMATION, "asset_")
        // The waterfalls are app-wide objects: drop a load left over from an earlier test's screen.
        FirstAdManager.delegate = null
        SecondAdManager.delegate = null
    }

    @After
    fun tearDown() {
        // proHidesTheSlotOnResume sets w0.pro to true, so it is put back to false after every
        // test.
        w0.pro = false
    }

    private fun screenWithSlot(): Pair<FragmentActivity, FrameLayout> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val slot = FrameLayout(activity)
        activity.setContentView(slot)
        // Adding an observer to an already-resumed lifecycle dispatches the missed create, start
        // and resume events at once, so the load has begun before the assertions run.
        activity.lifecycle.addObserver(BottomAdLifecycleObserver(activity, slot))
        return activity to slot
    }

    @Test
    fun slotWithoutFillFallsThroughEveryIdAndLeavesTheScreenWorking() {
        val (activity, slot) = screenWithSlot()
        assertNotNull(FirstAdManager.delegate)
        // Idling runs every queued callback, so the whole fall-through finishes within this one
        // call.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(FirstAdManager.delegate)
        assertNull(SecondAdManager.delegate)
        assertFalse(FirstAdManager.isReady())
        assertNotNull(slot.findViewById(R.id.m_ad_loading_view))
        assertFalse(activity.isFinishing)

        // A direct loadAd after the fall-through must start a fresh load, shown by the delegate
        // being set again and cleared after idling.
        FirstAdManager.loadAd(activity)
        assertNotNull(FirstAdManager.delegate)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(FirstAdManager.delegate)
    }

    @Test
    fun proHidesTheSlotOnResume() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val slot = FrameLayout(activity)
        activity.setContentView(slot)
        activity.lifecycle.addObserver(BottomAdLifecycleObserver(activity, slot))
        w0.pro = true
        // pause() then resume() gives the observer a resume event after w0.pro was set.
        controller.pause().resume()
        // 8 is View.GONE.
        assertEquals(8, slot.visibility)
    }
}
