package adlog

import adtype.PairKey
import android.content.Context
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Ad log, and the ad ids of each waterfall (remote config, per slot). */
object AdLogger {
    private const val TAG = "AdLogger"

    @JvmStatic
    fun getInstance(): AdLogger = this

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    /** The ad ids of full-screen placement [name] (remote config), none when it has none. */
    fun loadValues(context: Context, name: String): Map<String, String> {
        val id = FirebaseRemoteConfig.getInstance().getString(name)
        return if (id.isEmpty()) emptyMap() else mapOf(name to id)
    }

    /** The ad id of each slot of waterfall [name], in the given order. */
    fun createIdMap(context: Context, name: String, vararg keys: PairKey): LinkedHashMap<PairKey, String> {
        val map = LinkedHashMap<PairKey, String>()
        for (key in keys) {
            map[key] = FirebaseRemoteConfig.getInstance().getString(name + key.name)
        }
        return map
    }
}
