/*
 * Tests FeedbackFragment in hosts that record sent text. Submit must be enabled only for long
 * enough input, and photos must survive recreation and the view being rebuilt without doubling.
 * Two clicks on a photo must remove just that photo.
 */
package screens

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.config.FeedbackConfig
import app.editor.FeedbackFragment
import app.listener.FeedbackListener
import dev.android.player.app.business.feedback.ReasonType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }
    /**
     * The host implements FeedbackListener, collects every sent text in order and returns no sheet
     * config.
     */
    open class Host : AppCompatActivity(), FeedbackListener {
        val sent = ArrayList<String>()
        override fun buildSheetConfig(): FeedbackConfig? = null
        override fun sendFeedback(content: String, photos: ArrayList<String>, reasons: ArrayList<ReasonType>) {
            sent.add(content)
        }
    }

    /** A host that lets the user attach photos, as the app's feedback screen does. */
    class PhotoHost : Host() {
        /**
         * Allows up to six photos.
         */
        override fun buildSheetConfig(): FeedbackConfig? = FeedbackConfig.Builder().setMaxPhotos(6).build()
    }

    /**
     * The padded five-letter input keeps submit disabled, while a full sentence enables it.
     * Clicking submit must hand the text to the host exactly as typed.
     */
    @Test
    fun onlyALongEnoughTextReachesTheHostsSending() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val page = FeedbackFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val submit = page.binding.feedbackSubmit
        page.binding.feedbackInput.setText("  abcde  ")
        assertFalse(submit.isEnabled)
        page.binding.feedbackInput.setText("The cut file has no sound")
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertEquals(listOf("The cut file has no sound"), host.sent)
    }

    /**
     * Photos added before recreation must still be in the restored fragment's adapter.
     */
    @Test
    fun photosKeptOverARecreationAreShownOnceAndADoubleTapRemovesOne() {
        val controller = Robolectric.buildActivity(PhotoHost::class.java).setup()
        FeedbackFragment().also {
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
            it.adapter.addPhoto("/sdcard/a.jpg")
            it.adapter.addPhoto("/sdcard/b.jpg")
        }
        val host = controller.recreate().get()
        val page = host.supportFragmentManager.fragments.single() as FeedbackFragment
        // another page over it and back: the same fragment makes its view again
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        host.supportFragmentManager.executePendingTransactions()
        host.supportFragmentManager.popBackStackImmediate()
        assertEquals(listOf("/sdcard/a.jpg", "/sdcard/b.jpg"), page.adapter.photos)

        val list = page.binding.feedbackPhotos
        // Measures the photo list at exactly 1080×400 so its first child exists to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        val first = list.getChildAt(0)
        first.performClick()
        first.performClick()
        // Two clicks on the first photo must remove only that photo, leaving b.
        assertEquals(listOf("/sdcard/b.jpg"), page.adapter.photos)
    }
}
