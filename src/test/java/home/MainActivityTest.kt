/*
 * Checks that OpenMainAction, run from a plain FragmentActivity in the splash's place, starts
 * MainActivity and finishes the calling activity.
 */
package home

import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.activity.MainActivity
import navigation.OpenMainAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The splash's next step opens MainActivity (which is never opened here: its guards end the process). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun splashNextStepStartsMainActivity() {
        val splash = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        OpenMainAction(splash).invoke()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // isFinishing turns true once finish() has been called on the splash.
        assertTrue(splash.isFinishing)
    }
}
