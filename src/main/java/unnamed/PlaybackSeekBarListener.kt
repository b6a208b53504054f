package unnamed

import android.widget.SeekBar

/** The preview's position bar (ms into the piece): seeks the preview when the finger lifts. */
class PlaybackSeekBarListener(private val dialog: FadeDialogFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) dialog.setTimeTexts(progress.toLong(), dialog.getTrackDurationUs() / 1000)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val track = dialog.trackData ?: return
        dialog.audioPlayer.seekTo(track.startUs + seekBar.progress * 1000L)
    }
}
