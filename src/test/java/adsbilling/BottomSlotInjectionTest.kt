/*
 * Checks the application-level wrapping of activity content. A plain AppCompatActivity's view must
 * end up inside delegate_container, next to an ad_container that already holds the loading view.
 * PolicyActivity must have no ad_container at all.
 */
package adsbilling

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.PolicyActivity
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The application wraps each screen's content with the bottom ad slot, except on the screens that have none. */
@RunWith(RobolectricTestRunner::class)
class BottomSlotInjectionTest {
    @Test
    fun aScreenGetsTheBottomSlotUnderItsContent() {
        // The blank composition is registered before the slot's loading animation is built.
        LottieCompositionFactory.fromJsonStringSync(AdSlotTest.BLANK_ANIMATION, "asset_")
        // Only create() runs before the theme and the content are set. start() and resume()
        // follow, so the check sees the content as it stands once the screen is shown.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val page = View(controller.get())
        controller.get().setContentView(page)
        controller.start().resume()
        val activity = controller.get()
        val container = activity.findViewById<FrameLayout>(R.id.delegate_container)
        // assertSame on the parent shows that the page view itself was moved into
        // delegate_container.
        assertSame(container, page.parent)
        assertNotNull(activity.findViewById<FrameLayout>(R.id.ad_container).findViewById<View>(R.id.m_ad_loading_view))
        shadowOf(Looper.getMainLooper()).idle() // no fill: the slot's waterfall falls through
    }

    @Test
    fun policyScreenKeepsItsContent() {
        val activity = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        assertNull(activity.findViewById<ViewGroup>(R.id.ad_container))
    }
}
