package app.ui.util

import android.content.Context
import android.util.Log

/** The session log of a merge or scan: one line per step, kept in logcat. */
class AnalyticsTracker private constructor() {

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun track(message: String) = log(message)

    companion object {
        private const val TAG = "AnalyticsTracker"
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker = instance

        @JvmStatic
        fun get(context: Context): AnalyticsTracker = getInstance(context)
    }
}
