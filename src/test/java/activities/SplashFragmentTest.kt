/*
 * Hosts SplashFragment in a plain FragmentActivity, with a stub SplashHost placed in the static
 * SplashHost.instance. Adding the fragment must call startAfterSplash once when isLoadSplashAd is
 * false. After startAdProgress and finishProgress, the progress bar reads 100. A separate test
 * checks that OpenMainAction starts MainActivity and finishes the activity it was given.
 */
package activities

import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.R
import navigation.OpenMainAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import splash.SplashHost
import ui.SplashFragment

/** SplashActivity's own start runs its signature guards, so its fragment is hosted here behind them. */
@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    /**
     * Counts startAfterSplash calls and reports that no splash ad is to be loaded.
     */
    private class Host : SplashHost {
        var started = 0
        override fun isLoadSplashAd() = false
        override fun onAdClosed() {}
        override fun startAfterSplash() {
            started++
        }
    }

    /**
     * SplashHost.instance is static, so it is cleared after each test, and one test's host never
     * reaches the next.
     */
    @After
    fun clear() {
        SplashHost.instance = null
    }

    @Test
    fun shownSplashGoesOnAndItsBarEnds() {
        val host = Host()
        SplashHost.instance = host
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val fragment = SplashFragment()
        // commitNow brings the fragment up to the host's resumed state at once, so the count can
        // be checked on the following line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(1, host.started)

        fragment.startAdProgress()
        fragment.finishProgress()
        assertEquals(100, fragment.requireView().findViewById<ProgressBar>(R.id.splash_progress)!!.progress)
    }

    @Test
    fun afterTheSplashTheMainScreenOpensAndTheSplashCloses() {
        val splash = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The shadow records the Intent that OpenMainAction starts instead of launching it, and
        // the test reads that Intent's class name.
        OpenMainAction(splash).invoke()
        assertEquals(
            "bravevel.mp3cutter.musiceditor.activity.MainActivity",
            shadowOf(splash).nextStartedActivity.component!!.className
        )
        assertTrue(splash.isFinishing)
    }
}
