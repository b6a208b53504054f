package app.ads2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.adlistener.AdResultListener
import base.BaseActivity
import bravevel.mp3cutter.musiceditor.activity.LoadingOpenAdActivity

/**
 * Brings the app-open ad when the app comes back to the foreground on a screen that has one
 * ([BaseActivity.hasAdOnLaunch]); the first start is the splash's. [AdManager] checks and loads,
 * [LoadingOpenAdActivity] waits in front and is told whether the ad was shown.
 */
class OpenAdStarter : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private var launched = false
    private var loadingScreen: LoadingOpenAdActivity? = null
    /** The load's outcome while the loading screen is not there yet: true loaded, false failed. */
    private var outcome: Boolean? = null

    override fun onActivityStarted(activity: Activity) {
        if (activity is LoadingOpenAdActivity) {
            loadingScreen = activity
            deliver(activity)
        }
        if (started++ > 0) return
        if (!launched) {
            launched = true
            return
        }
        if (activity !is BaseActivity || !activity.hasAdOnLaunch()) return
        val check = object : AdListeners.CheckListener {
            override fun onAdFailed(message: String) {}

            override fun onAdLoaded() = open(activity)
        }
        if (AdManager.tryShowAd(activity, check)) {
            open(activity)
            AdManager.loadAd(activity, object : AdListeners.LoadListener {
                override fun onAdFailed(message: String) {
                    outcome = false
                    loadingScreen?.let { deliver(it) }
                }

                override fun onAdLoaded() {
                    outcome = true
                    loadingScreen?.let { deliver(it) }
                }
            })
        }
    }

    private fun open(activity: Activity) {
        outcome = if (AdManager.isAdAvailable(activity)) true else null
        activity.startActivity(Intent(activity, LoadingOpenAdActivity::class.java))
    }

    private fun deliver(screen: LoadingOpenAdActivity) {
        val loaded = outcome ?: return
        outcome = null
        if (!loaded) {
            screen.showAd(false)
            return
        }
        AdManager.showAd(screen, object : AdResultListener {
            override fun onAdDismissed() = screen.finish()

            override fun onAdShown(shown: Boolean) = screen.showAd(shown)
        })
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === loadingScreen) loadingScreen = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
