package app.ui.util

import android.view.Window

/**
 * When darkModeStatusBarIcon is true, dark icons are requested on a light status bar.
 */
interface StatusBarStyler {
    fun applyDarkStatusBar(window: Window, darkModeStatusBarIcon: Boolean)
}
