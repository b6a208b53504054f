/*
 * Wraps one Google banner AdView behind the BannerAdapter calls. load first releases any earlier
 * view, builds a fresh AdView and passes its callbacks on to the j_2 listener. loaded turns true
 * only in onAdLoaded. show moves the view into the given container and reports through O whether
 * it could.
 */
package adunits

import adapters.BannerAdapter
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/** A Google Mobile Ads banner for [adId]. */
class BannerAdUnit(private val adId: String) : BannerAdapter() {
    private var adView: AdView? = null
    private var loaded = false

    override fun load(activity: Activity) {
        // Frees the previous view first, so a unit holds at most one AdView.
        release(activity)
        val view = AdView(activity)
        view.setAdUnitId(adId)
        view.setAdSize(AdSize.BANNER)
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                loaded = true
                listener?.N(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loaded = false
                listener?.m(error.message)
            }

            override fun onAdImpression() {
                listener?.M()
            }

            override fun onAdClicked() {
                listener?.K()
            }
        }
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    override fun show(activity: Activity, parent: ViewGroup) {
        val view = adView
        if (view == null || !loaded) {
            listener?.O(false)
            return
        }
        (view.parent as? ViewGroup)?.removeView(view)
        parent.removeAllViews()
        parent.addView(view)
        listener?.O(true)
    }

    override fun release(context: Context) {
        adView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adView = null
        // Reset so that isLoaded stays false until the next load succeeds.
        loaded = false
    }

    override fun isLoaded(): Boolean = loaded
}
