/*
 * Item view for picking a song. It keeps the inherited bind and long-click behaviour, hides the
 * more button entirely, and passes the cover and song on.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.internal.g_2

import dev.android.player.framework.data.model.Song

class PickAudioItemView : BaseAudioItemView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun updateItemState(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        // GONE rather than INVISIBLE, so the button also takes no layout space.
        mBinding.moreButton.visibility = GONE

        g_2.h(mBinding.cover, song)
    }
}
