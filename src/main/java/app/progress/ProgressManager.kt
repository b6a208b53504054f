package app.progress

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The home screen's pending steps as bit flags: [schedule] adds one, [update] sets them anew when the
 * home screen comes back, [settings] tells whether one is set. [holderLazy] keeps the home activity, weakly.
 */
object ProgressManager {
    class Holder {
        var activity: WeakReference<Activity>? = null
    }

    class Settings {
        var flags = 0

        fun isEnabled(flag: Int): Boolean = flags and flag != 0
    }

    val holderLazy: Lazy<Holder> = lazy { Holder() }

    val settings = Settings()

    fun schedule(flag: Int) {
        settings.flags = settings.flags or flag
    }

    fun update(flags: Int) {
        settings.flags = flags
    }
}
