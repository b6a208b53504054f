package utils

import android.content.Context
import android.view.View

object DeviceUtils {
    /** Whether the app's current layout runs right to left. */
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Whether the screen is tablet sized (smallest width 600dp or more). */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
