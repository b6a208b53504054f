package app.ui

import android.view.View
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

/** Kind 1: the merge player's previous button, which plays the song before the one at the cursor. */
class QuestionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val index = MultiTrackPlayer.songs.indexOfFirst { it.instanceId == MultiTrackPlayer.songAtCursor?.instanceId }
                MultiTrackPlayer.songs.getOrNull(index - 1)?.let { MultiTrackPlayer.seekToSongStart(it) }
            }
        }
    }
}
