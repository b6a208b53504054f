package com.android.billingclient.api

import android.content.Context
import android.util.TypedValue

/** Size helpers on a context's display: [b] text size (sp) to px, [a] dp to px. */
object z_2 {
    @JvmStatic
    fun b(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    @JvmStatic
    fun a(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
