/*
 * Sends a click on a row's cover to the item listener's onPlayClick, with the row's position and
 * song.
 */
package listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.framework.data.model.Song

/** Click on an audio row: the list's onPlayClick. */
class CoverClickListener(
    private val song: Song,
    private val position: Int,
    private val listener: BaseAudioItemView.ItemListener
) : View.OnClickListener {
    /**
     * The position is the one fixed when this listener was built.
     */
    override fun onClick(v: View) {
        listener.onPlayClick(position, song)
    }
}
