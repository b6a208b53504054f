/*
 * Item view for trimmed output songs. It attaches a trimmer-specific long-click listener after the
 * base bind and shows the more button with the ic_more icon. Unlike the merger and mix variants,
 * it resolves no ripple background, so the button keeps the background from the layout.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet

import bravevel.mp3cutter.musiceditor.R

import com.google.android.material.internal.g_2

import dev.android.player.framework.data.model.Song

import listener.TrimmerLongClickListener

class OutputTrimmerAudioItemView : BaseAudioItemView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bindItem(song: Song, position: Int, onItemListener: BaseAudioItemView.ItemListener) {
        // Set after the base bind so this listener is the one itemRoot ends up with.
        super.bindItem(song, position, onItemListener)
        mBinding.itemRoot.setOnLongClickListener(
            TrimmerLongClickListener(
                this,
                song
            )
        )
    }

    override fun updateItemState(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        mBinding.moreButton.visibility = VISIBLE
        mBinding.moreButton.setImageResource(R.drawable.ic_more)

        g_2.h(mBinding.cover, song)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
