package appkit

import android.content.Context
import android.content.pm.PackageManager

/** Which mail app the feedback goes to: Gmail if installed, otherwise the stock mail app. */
class AndroidUtils private constructor() {

    fun isPreferredAppInstalled(context: Context): Boolean = isInstalled(context, "com.google.android.gm")

    fun isFallbackAppInstalled(context: Context): Boolean = isInstalled(context, "com.android.email")

    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private val instance = AndroidUtils()

        @JvmStatic
        fun getInstance(): AndroidUtils = instance
    }
}
