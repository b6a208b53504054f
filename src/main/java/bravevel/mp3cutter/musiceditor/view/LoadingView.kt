/*
 * Shows the view_loading layout, which both constructors inflate straight into this FrameLayout.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import bravevel.mp3cutter.musiceditor.R

class LoadingView : FrameLayout {

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_loading, this)
    }
}
