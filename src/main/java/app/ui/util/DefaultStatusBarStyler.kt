/*
 * Sets bit 0x00002000 of the decor view's systemUiVisibility when darkModeStatusBarIcon is true
 * and clears it otherwise, keeping every other bit as read.
 */
package app.ui.util

import android.annotation.TargetApi
import android.view.Window

/**
 * Use the official API to implement dark status bar
 */
@TargetApi(11)
class DefaultStatusBarStyler : StatusBarStyler {
    override fun applyDarkStatusBar(window: Window, darkModeStatusBarIcon: Boolean) {
        val view = window.decorView
        var flag = view.systemUiVisibility
        view.systemUiVisibility = if (darkModeStatusBarIcon) {
            flag or 0x00002000
        } else {
            flag and 0x00002000.inv()
        }
    }
}
