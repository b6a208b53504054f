/*
 * Checks that choosing español on the language screen and applying it saves es, sets AppCompat's
 * app locales to es and finishes the screen.
 */
package screens

import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.LanguageActivity
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }
    @Test
    fun applyingALanguageSetsTheAppLocale() {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_language)!!
        // The list is laid out 8000 pixels tall, so the español row is among its laid-out
        // children.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
        rows.single { it.text == "español" }.performClick()
        activity.findViewById<android.view.View>(R.id.btn_apply)!!.performClick()
        // The choice must be saved through LocaleHelper and also applied as AppCompat's app
        // locales.
        assertEquals("es", LocaleHelper.savedLanguage(activity))
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertTrue(activity.isFinishing)
    }
}
