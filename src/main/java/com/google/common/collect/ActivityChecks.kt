package com.google.common.collect

import android.app.Application

/** True when the Play Store app, which manages the subscriptions, is missing. */
object ActivityChecks {
    @JvmStatic
    fun check(app: Application): Boolean =
        app.packageManager.getLaunchIntentForPackage("com.android.vending") == null
}
