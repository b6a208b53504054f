/*
 * Chooses an action from kind. For 0 it refreshes an AudioCutFragment's views, but only when its
 * output format is set. For 1 and for any other value it passes the payload to static calls on the
 * cast types.
 */
package app.ui

import com.applovin.mediation.nativeAds.MaxNativeAdView
import ui.AudioCutFragment

class DispatchRunnable2(
    val payload: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val x = payload as AudioCutFragment
                if (!x.viewModel.isOutputFormatUnset()) {
                    x.refreshViews()
                }
            }

            1 -> com.applovin.exoplayer2.ui.d_2.u(payload as com.applovin.exoplayer2.ui.d_2)
            else -> MaxNativeAdView.c(payload as MaxNativeAdView)
        }
    }
}
