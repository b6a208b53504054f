/*
 * A singleton remote-config holder for one timeout value, defaulting to 8000 ms, that gives its
 * base class the names, default JSON and timing values it asks for. The second init block calls
 * load() only after the fields above it are set.
 */
package app.loading

import adconfig.BaseAdConfig
import strings.StringDecoder
import org.json.JSONObject

object AdTimingConfig : BaseAdConfig() {
    init {
        StringDecoder.decode("", "")
    }

    // Config name and JSON key of the timeout value
    @JvmField
    val TAG_NAME = StringDecoder.decode("", "")
    @JvmField
    val CONFIG_KEY = StringDecoder.decode("", "")

    /**
     * Holds 8000 until parse() runs, and parse() falls back to 8000 again when the key is absent
     * from the JSON.
     */
    @JvmField
    var timeoutMillis: Long = 8000L

    /**
     * Kotlin runs object initialisers in source order, so this runs after TAG_NAME and CONFIG_KEY
     * are set and any use of them during load() sees their values.
     */
    init {
        load()
    }

    // --- Implementation of abstract members ---

    override fun getDefaultJson(): String {
        return StringDecoder.decode("",
                "")
    }

    override fun getConfigName(): String {
        return TAG_NAME
    }

    override fun getPrefsName(): String {
        return TAG_NAME
    }

    /**
     * 1800000 ms is 30 minutes, the same span getCacheDuration() returns.
     */
    override fun getFetchInterval(): Long {
        return 1800000L
    }

    override fun parse(json: JSONObject) {
        // Reads the timeout value from the config JSON.
        val configString = json.optLong(CONFIG_KEY, 8000L)
        this.timeoutMillis = configString
    }

    // --- Remaining members ---

    override fun getCacheDuration(): Long {
        return 1800000L
    }

    override fun getMinDelay(): Long {
        return 0L
    }

    override fun getInitialDelay(): Long {
        return 0L
    }

    override fun onLoaded() {
    }
}
