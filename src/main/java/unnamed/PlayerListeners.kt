/*
 * Four listeners that carry the fade dialog's preview AudioPlayer into the dialog. State and
 * completion set the playing flag and the play button's selected look. The time callback moves the
 * bar and the time texts, and errors are only logged. Each listener that touches views checks the
 * binding for null first.
 */
package unnamed

import android.util.Log
import com.norletix.audioedit.AudioErr
import com.norletix.audioedit.AudioPlayer

/** The preview player's state shows on the play button. */
class PlayerStateListener(private val dialog: FadeDialogFragment) : AudioPlayer.OnStateListener {
    override fun onState(guard: AudioPlayer, state: Int) {
        dialog.playing = state == AudioPlayer.STATE_PLAYED
        dialog._binding?.btnPlay?.isSelected = dialog.playing
    }
}

/** The preview's position moves the bar and the time texts. */
class PlayerTimeListener(private val dialog: FadeDialogFragment) : AudioPlayer.OnCurrentTimeListener {
    override fun onCurrent(guard: AudioPlayer, timeUs: Long) {
        val binding = dialog._binding ?: return
        val track = dialog.trackData ?: return
        // Times are relative to the piece's start: timeUs 12_500_000 with startUs 10_000_000 gives
        // 2500 ms. The bar's max is set again from the duration on every tick.
        val positionMs = (timeUs - track.startUs) / 1000
        binding.seekBar.max = (dialog.getTrackDurationUs() / 1000).toInt()
        binding.seekBar.progress = positionMs.toInt()
        dialog.setTimeTexts(positionMs, dialog.getTrackDurationUs() / 1000)
    }
}

/** At the end of the piece the preview stops. */
class PlayerCompleteListener(private val dialog: FadeDialogFragment) : AudioPlayer.OnPlayCompleteListener {
    override fun onPlayCompleted(guard: AudioPlayer) {
        dialog.playing = false
        dialog._binding?.btnPlay?.isSelected = false
    }
}

class PlayerErrorListener : AudioPlayer.OnErrorListener {
    override fun onError(guard: AudioPlayer, err: AudioErr) {
        Log.e("FadeDialogFragment", "preview error " + err.code + " " + err.msg)
    }
}
