package unnamed

import android.widget.SeekBar

/** Fade-out bar, one step 0.1 s: the fade-out may take what the fade-in leaves of the piece; the preview restarts
 *  with it when the finger lifts. */
class FadeOutSeekBarListener(private val dialog: FadeDialogFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        dialog.fadeOutUs = minOf(progress * 100_000L, dialog.getTrackDurationUs() - dialog.fadeInUs)
        FadeDialogFragment.updateTimeLabels(dialog)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) = restartPreview(dialog)
}
