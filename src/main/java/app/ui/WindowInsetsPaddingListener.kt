/*
 * Sets a view's top padding to the status-bar inset and zeroes its other padding, then returns
 * CONSUMED so the insets are not dispatched further to its children.
 */
package app.ui

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

object WindowInsetsPaddingListener : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets: Insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
        v.setPadding(0, insets.top, 0, 0)
        return WindowInsetsCompat.CONSUMED
    }
}
