package screens

import androidx.appcompat.app.AppCompatActivity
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
    class Host : AppCompatActivity(), FeedbackListener {
        val sent = ArrayList<String>()
        override fun buildSheetConfig(): FeedbackConfig? = null
        override fun sendFeedback(content: String, photos: ArrayList<String>, reasons: ArrayList<ReasonType>) {
            sent.add(content)
        }
    }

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
}
