package listeners

import android.view.View
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

/** Play button of a player bar; kind 1: the merge preview, which it starts or pauses. */
class PlayClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> if (MultiTrackPlayer.isPlaying) MultiTrackPlayer.pause() else MultiTrackPlayer.play()
        }
    }
}
