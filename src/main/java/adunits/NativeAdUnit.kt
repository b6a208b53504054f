/*
 * Loads one Google native ad and shows its headline as a text view. load releases the previous ad
 * first. The AdLoader's native callback stores the ad and reports N, and failures, impressions and
 * clicks go through its AdListener to the j_2 listener. isLoaded only checks whether an ad is
 * held, and release destroys it.
 */
package adunits

import adapters.NativeAdapter
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/** A Google Mobile Ads native ad for [adId]. */
class NativeAdUnit(private val adId: String) : NativeAdapter() {
    private var nativeAd: NativeAd? = null

    override fun load(activity: Activity) {
        release(activity)
        AdLoader.Builder(activity, adId)
            .forNativeAd { ad ->
                nativeAd = ad
                listener?.N(activity)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    listener?.m(error.message)
                }

                override fun onAdImpression() {
                    listener?.M()
                }

                override fun onAdClicked() {
                    listener?.K()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun show(activity: Activity, parent: ViewGroup) {
        val ad = nativeAd
        if (ad == null) {
            listener?.O(false)
            return
        }
        val headline = TextView(activity)
        // direction comes from NativeAdapter, so the caller must set it before show for the
        // headline to follow it.
        headline.layoutDirection = direction
        headline.text = ad.headline
        // Clears earlier content so the container holds only this headline. The ad is kept
        // afterwards, so show can be called again.
        parent.removeAllViews()
        parent.addView(headline)
        listener?.O(true)
    }

    override fun release(context: Context) {
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun isLoaded(): Boolean = nativeAd != null
}
