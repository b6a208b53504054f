package config

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * An ad placement's settings, kept in its own preferences: [load] (also [initialize]) sets the
 * first-run defaults ([initFirstRunFlag], by default [initDefaults]), then hands the remote
 * config's JSON under [getRemoteKey] to [parseConfig]. Subclasses name either member set.
 */
abstract class BaseAdConfig {
    open val adUnitId: String = ""
    open val adUnitIdBackup: String = ""
    open val prefName: String get() = getPrefsName()

    open fun getConfigName(): String = ""

    open fun getPrefsName(): String = ""

    open fun getRemoteKey(): String = getConfigName()

    open fun initDefaults() {}

    open fun initFirstRunFlag() = initDefaults()

    open fun parseConfig(json: JSONObject) {}

    fun getPreferences(): SharedPreferences =
        AppContextHolder.application.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun prefs(): SharedPreferences = getPreferences()

    fun load() {
        initFirstRunFlag()
        val raw = FirebaseRemoteConfig.getInstance().getString(getRemoteKey())
        if (raw.isEmpty()) return
        try {
            parseConfig(JSONObject(raw))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun initialize() = load()
}
