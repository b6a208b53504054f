/*
 * Click handler in the audio cut screen that removes three overlay views from a FrameLayout
 * container and marks filePath as shown. When isOutputFormatUnset returns true, it either exits
 * the editor or, if isDestroyed is true, scrolls to the bottom and posts CallbackRunnable after
 * 300 ms. Otherwise it only sets isActive.
 */
package app.ui

import android.view.View
import android.widget.FrameLayout
import app.ui.util.markShown
import kotlin.jvm.internal.Ref
import ui.AudioCutFragment

class ViewCleanupListener(
    private val container: View,
    private val firstViewRef: Ref.ObjectRef<*>,
    private val secondViewRef: Ref.ObjectRef<*>,
    private val thirdViewRef: Ref.ObjectRef<*>,
    private val filePath: String,
    private val owner: AudioCutFragment,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val group0 = container as? FrameLayout
        run {
            group0?.removeView(firstViewRef.element as View?)
        }
        val group1 = container as? FrameLayout
        run {
            group1?.removeView(secondViewRef.element as View?)
        }
        val group2 = container as? FrameLayout
        run {
            group2?.removeView(thirdViewRef.element as View?)
        }
        // markShown runs after the removals and before either branch, so it is recorded on every
        // click.
        markShown(filePath)

        if (owner.viewModel.isOutputFormatUnset()) {
            if (owner.viewModel.isDestroyed) {
                // 130 == View.FOCUS_DOWN: scroll to the bottom, then continue after a short delay
                owner.binding!!.scrollView.fullScroll(130)
                owner.binding!!.scrollView.postDelayed(
                    CallbackRunnable(owner, 0),
                    300L,
                )
                // Returning here skips exitEditor, and the delayed runnable runs instead.
                return
            }
            owner.exitEditor()
        } else {
            owner.viewModel.isActive = true
            return
        }
    }
}
