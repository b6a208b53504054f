/*
 * Forwards each AdDelegate call to a BannerAdUnit used as a BannerAdapter: onResume releases it,
 * readiness is its loaded state, and direction is ignored.
 */
package ads

import adapters.BannerAdapter
import adunits.BannerAdUnit
import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class BannerAdDelegate(
    adUnit: BannerAdUnit
) : AdDelegate {
    private val adapter: BannerAdapter = adUnit

    override fun setDirection(direction: Int) { /* Banner 无方向 */
    }

    override fun onResume(activity: Context) {
        adapter.release(activity)
    }

    override fun showAd(activity: Activity, parent: ViewGroup) {
        adapter.show(activity, parent)
    }

    override fun setCallback(callback: AdChainCallback?) {
        // A null callback detaches the chain bridge, as AdChainCallback.m does before release.
        adapter.listener = callback
    }

    override fun loadAd(activity: Activity) {
        adapter.load(activity)
    }

    override fun isReady(): Boolean = adapter.isLoaded()
}
