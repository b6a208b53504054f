/*
 * Singleton ad config that loads itself on first access, seeds one boolean preference and reads
 * three long values from JSON, each defaulting to 3000.
 */
package app.ads

import strings.StringDecoder

import config.BaseAdConfig

import org.json.JSONObject

object AppConfig : BaseAdConfig() {

    init {
        load()
    }

    override fun getConfigName(): String =
        StringDecoder.decode("", "")

    override fun getPrefsName(): String =
        StringDecoder.decode("", "")

    override fun getRemoteKey(): String =
        StringDecoder.decode("", "")

    override fun initDefaults() {
        // Writes false only when the key is absent, so a stored value is kept.
        if(!getPreferences().contains(StringDecoder.decode("", ""))){
            getPreferences().edit().putBoolean(StringDecoder.decode("", ""), false).apply()
        }
    }

    override fun parseConfig(json: JSONObject) {
        json.optLong(StringDecoder.decode("", ""), 3000L)
        json.optLong(StringDecoder.decode("", ""), 3000L)
        json.optLong(StringDecoder.decode("", ""), 3000L)
    }
}
