package app.util

import flags.DebugFlags

object Utils {
    /** Debug builds show the open ad at the short remote interval. */
    @JvmStatic
    fun isShortIntervalEnabled(): Boolean = DebugFlags.enabled
}
