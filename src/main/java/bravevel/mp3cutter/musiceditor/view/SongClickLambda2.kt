/*
 * Forwards any click to the ItemListener's onItemClick, using the position and song captured at
 * construction. The clicked view itself is not used.
 */
package bravevel.mp3cutter.musiceditor.view

import android.view.View
import dev.android.player.framework.data.model.Song
import kotlin.jvm.internal.Lambda

class SongClickLambda2(
    val song: Song,
    val position: Int,
    val callback: BaseAudioItemView.ItemListener
) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(view: View) {
        callback.onItemClick(position, song)
    }
}
