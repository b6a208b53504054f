/*
 * Forwards a long click on a song row to its row listener, using the row's current position.
 */
package listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.framework.data.model.Song

/** Long click on an audio row: the list's onItemLongClick. */
class SongLongClickListener(private val view: BaseAudioItemView, private val song: Song) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Without a listener, the long click is left unconsumed and false goes back to the view.
        val listener = view.rowListener ?: return false
        listener.onItemLongClick(view.position, song)
        return true
    }
}
