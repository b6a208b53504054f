package utils

import android.content.Context
import android.view.View

object DeviceUtils {
    /** Whether the app's current layout runs right to left. */
    @JvmStatic
    fun isRtl(context: Context?): Boolean =
        context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Whether the screen is tablet sized (smallest width 600dp or more). */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** Name of the app language the user picked, in that language; English when none was picked. */
    val currentLanguage: String?
        get() {
            val tag = locale.LocaleHelper.savedLanguage(appcontext.AppContextHolder.context) ?: return defaultLanguage
            val picked = java.util.Locale.forLanguageTag(tag)
            return picked.getDisplayName(picked)
        }

    /** Name of the default app language, English. */
    val defaultLanguage: String?
        get() = java.util.Locale.ENGLISH.getDisplayName(java.util.Locale.ENGLISH)
}
