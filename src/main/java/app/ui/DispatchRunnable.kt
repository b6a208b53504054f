/*
 * Runs one of three deferred actions, chosen by the type code. Type 0 repositions the arrow of a
 * merge-sort tips view. Type 1 passes an ad listener, ad and ad view to gc_2.h. Any other code
 * passes the target and two nullable strings to p5_2.d. target, arg1 and arg2 are cast to the
 * types each branch expects, so a mismatch throws ClassCastException.
 */
package app.ui

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.tips.MergeSortTipsView
import com.android.billingclient.api.m0_2
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.impl.gc_2
import com.applovin.sdk.AppLovinAd
import com.inmobi.media.p5_2

class DispatchRunnable(
    val type: Int,
    val target: Any,
    val arg1: Any?,
    val arg2: Any?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                Unit.run {
                    val mergeSortfragment = target as MergeSortFragment
                    val view = arg1 as MergeSortTipsView
                    val bit = arg2 as ImageView
                    // If the fragment is no longer added, the arrow is left untouched; return@run
                    // exits only this block.
                    if (!mergeSortfragment.isAdded) return@run
                    view.findViewById<ImageView>(R.id.arrow_top).apply {
                        val lp = layoutParams as ConstraintLayout.LayoutParams
                        // The arrow is centred over the image's midpoint, shifted by a fixed
                        // offset. For a 100 px image and a 20 px arrow, the start margin is offset
                        // + 50 - 10.
                        lp.marginStart = (m0_2.h(14)
                            .toFloat()).toInt() + bit.width / 2 - view.findViewById<ImageView>(R.id.arrow_top).width / 2
                        layoutParams = lp
                    }
                }
            }

            1 -> {
                val listener = target as AppLovinAdViewEventListener
                val ad = arg1 as AppLovinAd
                val adView = arg2 as AppLovinAdView
                gc_2.h(listener, ad, adView)
            }

            else -> p5_2.d(
                target as p5_2,
                arg1 as String?,
                arg2 as String?
            )
        }
    }
}
