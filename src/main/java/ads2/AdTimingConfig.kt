/*
 * Holds fixed ad timing settings as a singleton config. The init block calls initialize() on first
 * access, and each interval getter touches RemoteConfig.instance but still returns a constant.
 */
package ads2

import ads.BaseAdConfig
import org.json.JSONObject
import remote.RemoteConfig
import strings.StringDecoder

object AdTimingConfig : BaseAdConfig() {
    init {
        StringDecoder.decode("", "")
        initialize()
    }

    /**
     * Fixed at 1800000 ms, which is thirty minutes, the same value the long interval returns.
     */
    override fun getRefreshIntervalMs(): Long {
        RemoteConfig.instance
        return 1800000L
    }

    override fun getBannerAdUnitId(): String = StringDecoder.decode("", "")

    override fun getTag(): String = StringDecoder.decode("", "")

    override fun getKey(): String = StringDecoder.decode("", "")

    /**
     * 600000 ms is ten minutes; the timeout below is 30000 ms, which is thirty seconds.
     */
    override fun getShortIntervalMs(): Long {
        RemoteConfig.instance
        return 600000L
    }

    override fun getLongIntervalMs(): Long {
        RemoteConfig.instance
        return 1800000L
    }

    override fun getTimeoutMs(): Long {
        RemoteConfig.instance
        return 30000L
    }

    override fun parseConfig(json: JSONObject) {
    }

    override fun onLoad() {
    }
}
