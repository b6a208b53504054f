/*
 * Handles a click in the audio cut screen. It loads audio if the view model is not ready, removes
 * two overlay views from the FrameLayout container, and then either asks for an output format or
 * toggles playback. When isPaused is true, the scroll view first jumps to the bottom and playback
 * toggles 300 ms later instead of at once.
 */
package app.ui

import android.view.View
import android.widget.FrameLayout
import app.ui.util.markShown
import app.ui.util.prefs
import kotlin.jvm.internal.Ref
import strings.StringDecoder
import ui.AudioCutFragment

class CutViewClickListener(
    private val fragment: AudioCutFragment,
    private val view: View,
    private val viewRef: Ref.ObjectRef<*>,
    private val frameLayout: FrameLayout,
) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.viewModel.isReady) {
            fragment.loadAudio()
        }

        // If the stored view is not a FrameLayout, both removals are skipped and the rest of the
        // click still runs.
        val group0 = this.view as? FrameLayout
        run {
            group0?.removeView(viewRef.element as View?)
        }
        val group1 = this.view as? FrameLayout
        run {
            group1?.removeView(frameLayout)
        }

        // When isOutputFormatUnset returns true, the picker is shown and recorded as shown, and
        // playback is not toggled on this click.
        if (fragment.viewModel.isOutputFormatUnset()) {
            fragment.showOutputFormatPicker()
            val preferences = prefs
            markShown(StringDecoder.decode("", ""))
        } else {
            if (fragment.viewModel.isPaused) {
                // 130 == View.FOCUS_DOWN: scroll to the bottom, then continue after a short delay
                fragment.binding!!.scrollView.fullScroll(130)
                fragment.binding!!.scrollView.postDelayed(
                    { fragment.togglePlayback() },
                    300L,
                )
                return
            }
            fragment.togglePlayback()
        }
        return
    }
}
