package ui

import android.view.View
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

/** Kind 0: the merge player's next button, which plays the song after the one at the cursor. */
class NextClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val index = MultiTrackPlayer.songs.indexOfFirst { it.instanceId == MultiTrackPlayer.songAtCursor?.instanceId }
                MultiTrackPlayer.songs.getOrNull(index + 1)?.let { MultiTrackPlayer.seekToSongStart(it) }
            }
        }
    }
}
