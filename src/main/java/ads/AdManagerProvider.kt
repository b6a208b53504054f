package ads

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps the full-screen ad loading screen shown around a purchase, and closes it. */
object AdManagerProvider {
    var loadingActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun instance(): AdManagerProvider = this

    fun close() {
        loadingActivity?.get()?.finish()
        loadingActivity = null
    }
}
