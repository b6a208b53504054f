/*
 * Logs the outcome of ad loads and shows as analytics events, then runs the caller's continuation.
 */
package analytics

import app.ui.util.Analytics

/** Ad load/show events. */
object AdEvents {
    class Tracker {
        fun logLoad(key: String, success: Boolean, done: () -> Unit) {
            // Example: key "splash" with success false logs the value "splash_fail" under the
            // event "ad_load".
            Analytics.logEvent("ad_load", key + if (success) "_ok" else "_fail")
            done()
        }

        fun logShow(key: String, success: Boolean, done: () -> Unit) {
            Analytics.logEvent("ad_show", key + if (success) "_ok" else "_fail")
            done()
        }
    }

    var tracker: Tracker? = Tracker()
}
