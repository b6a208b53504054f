package unnamed

import android.widget.SeekBar

/** Fade-in bar, one step 0.1 s: the fade-in may take what the fade-out leaves of the piece; the preview restarts
 *  with it when the finger lifts. */
class FadeInSeekBarListener(private val dialog: FadeDialogFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        dialog.fadeInUs = minOf(progress * 100_000L, dialog.getTrackDurationUs() - dialog.fadeOutUs)
        FadeDialogFragment.updateTimeLabels(dialog)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) = restartPreview(dialog)
}

/** Plays the piece again from its start with the dialog's fades. */
internal fun restartPreview(dialog: FadeDialogFragment) {
    val track = dialog.trackData ?: return
    dialog.audioPlayer.apply {
        setFadeInDurationUs(dialog.fadeInUs)
        setFadeOutDurationUs(dialog.fadeOutUs)
        seekTo(track.startUs)
        play()
    }
    dialog.paused = false
}
