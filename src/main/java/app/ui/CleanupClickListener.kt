/*
 * Removes two views from a container on click, then hides the owner's preview and marks a key as
 * shown, but only when an output format is set. The views are read from Ref holders at click time,
 * so whichever views the holders contain at that moment are removed.
 */
package app.ui

import android.view.View
import android.widget.FrameLayout
import app.ui.util.markShown
import strings.StringDecoder
import kotlin.jvm.internal.Ref
import ui.AudioCutFragment

class CleanupClickListener(
    private val container: View,
    private val firstView: Ref.ObjectRef<View>,
    private val secondView: Ref.ObjectRef<View>,
    private val owner: AudioCutFragment
) : View.OnClickListener {
    /**
     * Both removals are skipped when container is not a FrameLayout, because the safe casts yield
     * null.
     */
    override fun onClick(v: View) {
        (container as? FrameLayout)?.removeView(firstView.element)
        (container as? FrameLayout)?.removeView(secondView.element)
        if (!owner.viewModel.isOutputFormatUnset()) {
            // When isDestroyed is true, the view scrolls to the bottom first and the preview is
            // hidden 300 ms later; otherwise the preview is hidden at once.
            if (owner.viewModel.isDestroyed) {
                owner.binding.scrollView.fullScroll(View.FOCUS_DOWN)
                owner.binding.scrollView.postDelayed({ owner.hidePreview() }, 300L)
            } else {
                owner.hidePreview()
            }
            markShown(StringDecoder.decode("", ""))
        }
    }
}
