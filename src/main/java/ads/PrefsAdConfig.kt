/*
 * Supplies BaseAdConfig with decoded ad unit ids and a preference name. On first run it writes
 * true under its key, only when that key is absent.
 */
package ads

import config.BaseAdConfig
import org.json.JSONObject
import strings.StringDecoder

object PrefsAdConfig : BaseAdConfig() {

    private val prefKey: String = StringDecoder.decode("", "")

    override val adUnitId: String
        get() = StringDecoder.decode("", "")

    override val adUnitIdBackup: String
        get() = StringDecoder.decode("", "")

    override val prefName: String
        get() = StringDecoder.decode("", "")

    /**
     * prefKey is assigned above this block, so it is ready if initialize() calls initFirstRunFlag.
     */
    init {
        initialize()
    }
    override fun initFirstRunFlag() {
        if (!prefs().contains(prefKey)) {
            prefs().edit().putBoolean(prefKey, true).apply()
        }
    }
    override fun parseConfig(obj: JSONObject) {

    }
}
