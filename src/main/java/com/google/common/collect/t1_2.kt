package com.google.common.collect

import android.content.Context
import androidx.datastore.preferences.protobuf.w0

/** Whether ads are off for this user (kept under this name by the callers): premium users get none. */
object t1_2 {
    @JvmStatic
    fun b(context: Context): Boolean = w0.j()
}
