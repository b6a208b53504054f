package app.ui

import android.view.View
import bravevel.mp3cutter.musiceditor.activity.FAQActivity
import strings.StringDecoder
import dev.audio.timeruler.player.mergin.MultiTrackPlayer

/** Kind 1: the merge player's previous button, which plays the song before the one at the cursor.
 *  Kind 2: the question button on the merge toolbar tips, which opens the merge FAQ. */
class QuestionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val index = MultiTrackPlayer.songs.indexOfFirst { it.instanceId == MultiTrackPlayer.songAtCursor?.instanceId }
                MultiTrackPlayer.songs.getOrNull(index - 1)?.let { MultiTrackPlayer.seekToSongStart(it) }
            }
            2 -> FAQActivity.start((target as View).context, StringDecoder.decode("", ""), 1)
        }
    }
}
