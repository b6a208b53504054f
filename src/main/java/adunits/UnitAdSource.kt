/*
 * Loads and shows one Google interstitial as a step of the waterfall. load stores the ad on
 * success and reports the SDK's message on failure. show takes the stored ad out before showing
 * it, so each loaded ad is shown at most once and isLoaded turns false at once.
 */
package adunits

import adsource.AdSource
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import listeners.AdLoadListener
import listeners.AdResultListener

/** A Google Mobile Ads interstitial for [adId]. */
class UnitAdSource(private val adId: String) : AdSource() {
    private var ad: InterstitialAd? = null

    override fun load(activity: Activity, listener: AdLoadListener) {
        InterstitialAd.load(activity, adId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                this@UnitAdSource.ad = ad
                listener.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener.onAdFailed(error.message)
            }
        })
    }

    override fun isLoaded(): Boolean = ad != null

    override fun show(activity: Activity, listener: AdResultListener) {
        // With no ad, the caller is told the ad closed, so its flow goes on.
        val current = ad ?: return listener.onAdClosed()
        ad = null
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = listener.onAdClosed()
            // A failed show is reported the same way as a dismissal, so the listener cannot tell
            // the two apart.
            override fun onAdFailedToShowFullScreenContent(error: AdError) = listener.onAdClosed()
        }
        current.show(activity)
    }
}
