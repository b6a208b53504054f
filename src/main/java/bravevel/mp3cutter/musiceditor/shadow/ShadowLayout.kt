package bravevel.mp3cutter.musiceditor.shadow

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A container that casts a soft shadow around its content. */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        elevation = 8 * resources.displayMetrics.density
        clipToPadding = false
    }
}
