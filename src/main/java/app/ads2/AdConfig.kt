/*
 * Provides the ad settings that BaseAdConfig reads: fixed defaults for the show, load and expiry
 * intervals, a first-run preference flag, and three companion fields filled from remote JSON. The
 * shared instance calls load() and then assigns the companion fields, so those fields hold 120000,
 * 7000 and true from that point on.
 */
package app.ads2

import app.adconfig.BaseAdConfig
import strings.StringDecoder

import org.json.JSONObject

class AdConfig : BaseAdConfig() {

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours; the expiry default uses the same
     * value.
     */
    override fun defaultShowIntervalMillis(): Long = 4 * 60 * 60 * 1000L

    override fun configKey(): String = StringDecoder.decode("", "")

    override fun prefsName(): String = StringDecoder.decode("", "")
    override fun logTag(): String = StringDecoder.decode("", "")
    override fun defaultLoadIntervalMillis(): Long = 60_000L
    override fun defaultExpireMillis(): Long = 4 * 60 * 60 * 1000L
    override fun initDefaults() {
        // The flag is written only when it is absent, so a stored value is never reset.
        if (!prefs().contains(StringDecoder.decode("", ""))) {
            prefs()
                .edit()
                .putBoolean(StringDecoder.decode("", ""), true)
                .apply()
        }
    }

    /**
     * Missing keys fall back to the same values the instance seeds: 2 × 60 × 1000 = 120000 ms,
     * then 7000 ms and true.
     */
    override fun parseRemoteConfig(remote: JSONObject) {
        intervalMillis =
            remote.optLong(StringDecoder.decode("", ""), 2 * 60 * 1000L)
        fetchTimeoutMillis =
            remote.optLong(
                StringDecoder.decode("", ""),
                7000L,
            )
        isConfigEnabled =
            remote.optBoolean(
                StringDecoder.decode("", ""),
                true,
            )
    }

    companion object {
        var intervalMillis: Long = 0
        var fetchTimeoutMillis: Long = 0
        var isConfigEnabled: Boolean = false

        val instance =
            AdConfig().also {
                it.load()
                intervalMillis = 120_000
                fetchTimeoutMillis = 7000L
                isConfigEnabled = true
            }
    }
}
