/*
 * Adds LoadingFragment to a FragmentActivity and advances fake time by one second. With no ad, the
 * progress bar must reach 100, the status text must read loading_status_finish and the activity
 * must be finishing.
 */
package adsbilling

import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.loading.LoadingFragment
import bravevel.mp3cutter.musiceditor.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** BillingAdLoadingActivity's loading screen, hosted plainly (the activity's guards stay in front of it). */
@RunWith(RobolectricTestRunner::class)
class LoadingScreenTest {
    @Test
    fun withoutAnAdTheProgressRunsToTheEndAndTheScreenCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LoadingFragment()).commitNow()
        val progress = activity.findViewById<ProgressBar>(R.id.loading_progress)
        // The activity is still open right after commitNow, so closing comes from timed work on
        // the main looper, not from adding the fragment.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(100, progress.progress)
        assertEquals(activity.getString(R.string.loading_status_finish), activity.findViewById<TextView>(R.id.loading_status).text)
        assertTrue(activity.isFinishing)
    }
}
