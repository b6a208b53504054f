/*
 * Sends app events to Firebase Analytics. Every event and screen method funnels into logEvent,
 * which writes a logcat line and then posts one event named after the formatted category. The
 * event text goes in as its item parameter. The exception methods only write to logcat and send
 * nothing.
 */
package app.ui.util

import android.os.Bundle
import android.util.Log
import appcontext.AppContextHolder
import com.google.firebase.analytics.FirebaseAnalytics
import utils.AnalyticsUtils

/** App event log: each event goes to Firebase Analytics as "<category>" with the event as its item. */
object Analytics {
    fun logEvent(category: String, event: String) {
        Log.d("Analytics", "$category $event")
        // Any Throwable from building or sending the event is caught and printed, so a logging
        // call never throws to its caller.
        try {
            val params = Bundle()
            // Only the first 100 characters of the event are kept; a 30-character event passes
            // whole, while a 250-character one is cut to 100.
            params.putString(AnalyticsUtils.formatKey("item_id"), event.substring(0, minOf(100, event.length)))
            FirebaseAnalytics.getInstance(AppContextHolder.application)
                .logEvent(AnalyticsUtils.formatKey(category), params)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun log(category: String, event: String) = logEvent(category, event)

    fun track(category: String, event: String) = logEvent(category, event)

    fun event(category: String, event: String) = logEvent(category, event)

    /**
     * A screen view goes out under the category screen_view, with the screen name as its item.
     */
    fun setCurrentScreen(screen: String) = logEvent("screen_view", screen)

    fun logScreen(screen: String) = setCurrentScreen(screen)

    fun logException(e: Throwable) {
        Log.e("Analytics", "exception", e)
    }

    fun logError(e: Throwable) = logException(e)

    fun reportException(e: Throwable) = logException(e)
}
