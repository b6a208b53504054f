package com.android.billingclient.api

import android.view.View

/** Turns a drop-down arrow from one angle to another (shrunk name). */
object b0_2 {
    @JvmStatic
    fun a(view: View, from: Float, to: Float) {
        view.rotation = from
        view.animate().rotation(to).setDuration(200).start()
    }
}
