package unnamed

import android.view.View

/** The fade dialog's play button: pauses the preview, or plays it on from where it stands. */
class PlayClickListener(private val dialog: FadeDialogFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!dialog.isAdded) return
        val player = dialog.audioPlayer
        if (player.isPlaying) {
            player.pause()
            dialog.paused = true
        } else {
            player.play()
            dialog.paused = false
        }
    }
}
