package app.adconfig

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/**
 * An ad placement's settings: kept in its own preferences, with defaults from the subclass and
 * overrides from the remote config (a JSON object under [configKey]).
 */
abstract class BaseAdConfig {

    abstract fun defaultShowIntervalMillis(): Long
    abstract fun configKey(): String
    abstract fun prefsName(): String
    abstract fun logTag(): String
    abstract fun defaultLoadIntervalMillis(): Long
    abstract fun defaultExpireMillis(): Long
    abstract fun initDefaults()
    abstract fun parseRemoteConfig(remote: JSONObject)

    var enabled: Boolean = true
    var showIntervalMillis: Long = 0
    var reloadMillis: Long = 0
    var expireMillis: Long = 0

    fun prefs(): SharedPreferences =
        AppContextHolder.application.getSharedPreferences(prefsName(), Context.MODE_PRIVATE)

    fun saveLastShowTime(time: Long) {
        prefs().edit().putLong(KEY_LAST_SHOW, time).apply()
    }

    /** Defaults first, then the remote values when the remote config has them. */
    fun load() {
        showIntervalMillis = defaultShowIntervalMillis()
        reloadMillis = defaultLoadIntervalMillis()
        expireMillis = defaultExpireMillis()
        initDefaults()
        val raw = FirebaseRemoteConfig.getInstance().getString(configKey())
        if (raw.isEmpty()) return
        try {
            val json = JSONObject(raw)
            parseRemoteConfig(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val KEY_LAST_LOAD = "last_load_time"
        const val KEY_LAST_SHOW = "last_show_time"
    }
}
