package ads

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps the full-screen ad loading screen shown around a purchase, and closes it. */
object AdManagerProvider {
    var loadingActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun instance(): AdManagerProvider = this

    private val adController by lazy { ads.control.AdActivityCloser() }

    /** The ad controller (callers cast it to AdActivityCloser). */
    @JvmStatic
    fun getAdController(): Any = adController

    @JvmStatic
    fun get(): Any = adController

    fun close() {
        loadingActivity?.get()?.finish()
        loadingActivity = null
    }
}
