/*
 * Sets or clears bit 0x00002000 of systemUiVisibility after turning on system bar background
 * drawing and clearing translucent status. It then reads an int field from
 * MiuiWindowManager$LayoutParams by reflection and passes it to the window's setExtraFlags.
 */
package app.ui.util

import android.view.Window
import android.view.WindowManager

/**
 * Sets the light status bar flag and also MIUI's own dark mode extra flag through reflection.
 */
class MiuiStatusBarStyler : StatusBarStyler {
    override fun applyDarkStatusBar(window: Window, darkModeStatusBarIcon: Boolean) {
        val clazz: Class<out Window?> = window.javaClass
        try {
            val view = window.decorView
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (darkModeStatusBarIcon) {
                view.systemUiVisibility = view.systemUiVisibility or 0x00002000
            } else {
                view.systemUiVisibility = view.systemUiVisibility and 0x00002000.inv()
            }

            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)

            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // darkModeFlag is always the second argument, and the first is darkModeFlag or 0
            // depending on darkModeStatusBarIcon.
            extraFlagField.invoke(window, if (darkModeStatusBarIcon) darkModeFlag else 0, darkModeFlag)
        } catch (e: Exception) {
            // A missing class, field or method lands here only after the systemUiVisibility change
            // is done, so that change stays applied.
            e.printStackTrace()
        }
    }
}
