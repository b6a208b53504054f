/*
 * Holds the main screen's root and its two frames, one for an ad and one for fragments.
 */
package databinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * JvmField lets Java callers read the views as plain fields.
 */
class ActivityMainBinding(
    private val rootView: ConstraintLayout,
    @JvmField val adContainer: FrameLayout,
    @JvmField val fragmentContainer: FrameLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
