/*
 * Wraps the Google Mobile Ads interstitial API for one ad unit: load starts at most one request at
 * a time and keeps the loaded ad, isReady reports whether one is held, and show hands that ad out.
 * show clears the held ad before showing it, so each loaded ad is shown at most once and another
 * load is needed afterwards. The AdResultListener hears true when the ad is dismissed, and false
 * when none is held or it fails to show.
 */
package defaultads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import m3.AdResultListener

/** Loads one splash interstitial for [adUnitId] and shows it once. */
class SplashInterstitialLoader(private val adUnitId: String) {
    private var ad: InterstitialAd? = null
    private var loading = false

    fun load(context: Context) {
        if (ad != null || loading) return
        loading = true
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                loading = false
                this@SplashInterstitialLoader.ad = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loading = false
                ad = null
            }
        })
    }

    fun isReady(activity: Activity): Boolean = ad != null

    fun show(activity: Activity, listener: AdResultListener) {
        val current = ad
        if (current == null) {
            listener.showAd(false)
            return
        }
        ad = null
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = listener.showAd(true)
            override fun onAdFailedToShowFullScreenContent(error: AdError) = listener.showAd(false)
        }
        current.show(activity)
    }
}
