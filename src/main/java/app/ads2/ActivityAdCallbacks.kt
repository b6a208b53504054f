/*
 * Relays ad loader events into AdManager's shared state: it toggles isShowing, records load and
 * show times, releases the loader after dismissal or failure, and notifies and then clears the
 * stored callbacks.
 */
package app.ads2

import android.app.Activity
import android.content.Context

import androidx.work.j_2

class ActivityAdCallbacks(val activity: Activity) : j_2() {
    override fun L() {
        AdManager.isShowing = false
        val currentTime = System.currentTimeMillis()
        // The persisted show time feeds the show-interval gate in AdManager.tryShowAd.
        AdConfig.instance.saveLastShowTime(currentTime)
        AdManager.releaseAd(activity)
        AdManager.showCallback?.onAdDismissed()
        AdManager.showCallback = null
        AdManager.loadCallback = null
    }

    override fun N(context: Context) {
        // This load time starts the expiry window that isAdAvailable checks.
        AdManager.lastLoadTimeMillis = System.currentTimeMillis()
        AdManager.loadCallback?.onAdLoaded()
    }

    override fun O(isAppOpenClick: Boolean) {
        AdManager.isShowing = true
        AdManager.showCallback?.onAdShown(isAppOpenClick)
    }

    override fun m(adaptiveInfo: String) {
        AdManager.isShowing = false
        AdManager.releaseAd(activity)
        AdManager.loadCallback?.onAdFailed(adaptiveInfo)
        AdManager.loadCallback = null
    }
}
