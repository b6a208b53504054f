/*
 * Forwards each AdDelegate call to a NativeAdUnit used as a NativeAdapter: onResume releases it,
 * and readiness is its loaded state.
 */
package ads

import adapters.NativeAdapter
import adunits.NativeAdUnit
import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class NativeAdDelegate(
    adUnit: NativeAdUnit
) : AdDelegate {
    private val adapter: NativeAdapter = adUnit

    override fun setDirection(direction: Int) {
        // Stored on the adapter; tryNextAd sets it from the activity's layout direction just
        // before loading.
        adapter.direction = direction
    }

    override fun onResume(activity: Context) {
        adapter.release(activity)
    }

    override fun showAd(activity: Activity, parent: ViewGroup) {
        adapter.show(activity, parent)
    }

    override fun setCallback(callback: AdChainCallback?) {
        adapter.listener = callback
    }

    override fun loadAd(activity: Activity) {
        adapter.load(activity)
    }

    override fun isReady(): Boolean = adapter.isLoaded()
}
