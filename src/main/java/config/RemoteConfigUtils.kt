package config

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfigUtils {
    /** The remote int under [key], or [default] when it is not set or not a number. */
    fun getInt(context: Context, extra: Any?, key: String, default: Int): Int =
        FirebaseRemoteConfig.getInstance().getString(key).trim().toIntOrNull() ?: default
}
