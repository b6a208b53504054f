/*
 * Lets a song row's tap be passed as a (View) -> Unit that reports onItemClick with its position.
 */
package bravevel.mp3cutter.musiceditor.view

import android.view.View
import dev.android.player.framework.data.model.Song

class SelectIndicatorClickAction(
    val song: Song,
    val position: Int,
    val callback: BaseAudioItemView.ItemListener
) : (View) -> Unit {
    override fun invoke(view: View) {
        callback.onItemClick(position, song)
    }
}
