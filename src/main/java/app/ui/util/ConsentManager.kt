/*
 * Keeps the ad consent flags and the time of the last full-screen ad in a private
 * SharedPreferences file. getInstance must run first to open that file. Every getter and the
 * setter read prefs directly, so calling them earlier throws UninitializedPropertyAccessException.
 */
package app.ui.util

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder

/** The app's ad/consent preferences. */
object ConsentManager {
    private const val PREFS = "consent_prefs"
    private const val KEY_ALT_FLOW = "alt_flow"
    private const val KEY_CAN_REQUEST_ADS = "can_request_ads"
    private const val KEY_LAST_SHOW_TIME = "last_show_time"

    lateinit var prefs: SharedPreferences
        private set

    @JvmStatic
    fun getInstance(context: Context?): ConsentManager {
        if (!::prefs.isInitialized) {
            // Without a context, the app-wide application is used instead; either way the file is
            // opened only once.
            val ctx = context?.applicationContext ?: AppContextHolder.application
            prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
        return this
    }

    fun isAltFlow(): Boolean = prefs.getBoolean(KEY_ALT_FLOW, false)

    /**
     * Ads count as allowed until the flag is stored as false.
     */
    @JvmStatic
    fun canRequestAds(): Boolean = prefs.getBoolean(KEY_CAN_REQUEST_ADS, true)

    /** When a full-screen ad was last shown (ms), 0 if never. */
    @JvmStatic
    fun getLastShowTime(): Long = prefs.getLong(KEY_LAST_SHOW_TIME, 0L)

    @JvmStatic
    fun setLastShowTime(time: Long) {
        // apply writes to disk in the background, but getLastShowTime sees the new value at once.
        prefs.edit().putLong(KEY_LAST_SHOW_TIME, time).apply()
    }
}
