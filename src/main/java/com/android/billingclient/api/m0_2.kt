/*
 * Converts dp sizes to pixels with the system display density, either rounded to a whole pixel or
 * kept as a float.
 */
package com.android.billingclient.api

import android.content.res.Resources

/** Size helpers: dp to px. */
object m0_2 {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25
     * + 0.5 = 26.75, so 26.
     */
    @JvmStatic
    fun h(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun g(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}

val Int.dp: Int
    get() = m0_2.h(this)
