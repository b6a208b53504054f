package adsource

import android.app.Activity
import listeners.AdLoadListener
import listeners.AdResultListener

/** One full-screen ad of a waterfall: load it, tell whether it is ready, show it once. */
abstract class AdSource {
    abstract fun load(activity: Activity, listener: AdLoadListener)

    abstract fun isLoaded(): Boolean

    abstract fun show(activity: Activity, listener: AdResultListener)
}
