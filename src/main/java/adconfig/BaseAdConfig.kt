package adconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * An ad rule's settings: the remote config's JSON under [getConfigName] (else [getDefaultJson]) is
 * handed to [parse] on [load]; [minIntervalMillis] starts at [getMinDelay].
 */
abstract class BaseAdConfig {
    abstract fun getDefaultJson(): String
    abstract fun getConfigName(): String
    abstract fun getPrefsName(): String
    abstract fun getFetchInterval(): Long
    abstract fun parse(json: JSONObject)
    abstract fun getCacheDuration(): Long
    abstract fun getMinDelay(): Long
    abstract fun getInitialDelay(): Long
    abstract fun onLoaded()

    var enabled: Boolean = true
    var minIntervalMillis: Long = 0

    fun load() {
        minIntervalMillis = getMinDelay()
        val raw = FirebaseRemoteConfig.getInstance().getString(getConfigName()).ifEmpty { getDefaultJson() }
        if (raw.isNotEmpty()) {
            try {
                parse(JSONObject(raw))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        onLoaded()
    }
}
