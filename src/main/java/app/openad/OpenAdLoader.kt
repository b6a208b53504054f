/*
 * Holds at most one app-open ad and reports its life to the listener. A successful load stores the
 * ad and calls N with the activity. A failed load or a failed show calls m with the error message.
 * Shown and not-shown outcomes go to O, dismissal to L, impression to M and click to K.
 */
package app.openad

import android.app.Activity
import androidx.work.j_2
import app.ads2.AdManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** One Google Mobile Ads app-open ad for [AdManager.adUnitId]: load, show once, release. Events go to [listener]. */
class OpenAdLoader {
    var listener: j_2? = null
    private var ad: AppOpenAd? = null

    /**
     * This is true from the load callback until destroy clears the ad.
     */
    fun isLoaded(): Boolean = ad != null

    fun load(activity: Activity) {
        AppOpenAd.load(activity, AdManager.adUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                this@OpenAdLoader.ad = ad
                listener?.N(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener?.m(error.message)
            }
        })
    }

    fun show(activity: Activity) {
        val current = ad
        // Showing before a load has finished reports O(false) and returns without showing
        // anything.
        if (current == null) {
            listener?.O(false)
            return
        }
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { listener?.O(true) }
            override fun onAdDismissedFullScreenContent() { listener?.L() }
            override fun onAdFailedToShowFullScreenContent(error: AdError) { listener?.m(error.message) }
            override fun onAdImpression() { listener?.M() }
            override fun onAdClicked() { listener?.K() }
        }
        current.show(activity)
    }

    fun destroy(activity: Activity) {
        // The content callback is detached before the ad is dropped, so the released ad sends no
        // further events to the listener.
        ad?.fullScreenContentCallback = null
        ad = null
    }
}
