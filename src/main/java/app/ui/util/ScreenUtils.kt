package app.ui.util

import android.content.Context

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The height of the activity's window (helper E: the bottom ad slot watches it). */
    @JvmStatic
    fun measureHeight(activity: android.app.Activity): Int = activity.resources.displayMetrics.heightPixels
}
