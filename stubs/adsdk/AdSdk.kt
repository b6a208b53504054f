// Stand-in for the ad mediation SDK the app initialises at start (not served here): it keeps its configuration only.
package adsdk

import android.content.Context

class AdSdk {
    class Config {
        var key: String = ""
        var code: Int = 0
        var debug: Boolean = false
        var enabled: Boolean = false
    }

    companion object {
        @JvmStatic
        var config: Config? = null
            private set

        @JvmStatic
        val isDebug: Boolean
            get() = config?.debug == true

        @JvmStatic
        fun init(context: Context, config: Config) {
            this.config = config
        }
    }
}
