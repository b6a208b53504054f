/*
 * Lets the button be enabled or disabled and have its opacity set in one call: full when enabled,
 * half when disabled.
 */
package dev.android.player.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text button; when disabled it is dimmed. */
class CornersButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setEnabledWithAlpha(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }
}
