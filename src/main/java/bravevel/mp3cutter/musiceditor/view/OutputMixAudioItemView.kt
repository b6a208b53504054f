/*
 * Item view for mixed output songs, built like the merger variant but with its own long-click
 * listener type. On each state update the more button is made visible and given the theme's
 * borderless ripple background, then the ic_more icon. The cover is then handed on together with
 * the song.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import bravevel.mp3cutter.musiceditor.R

import com.google.android.material.internal.g_2

import dev.android.player.framework.data.model.Song

import listener.MixLongClickListener

class OutputMixAudioItemView : BaseAudioItemView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bindItem(song: Song, position: Int, onItemListener: BaseAudioItemView.ItemListener) {
        // The base bind runs first, so this long-click listener overrides whatever the base
        // attached to itemRoot.
        super.bindItem(song, position, onItemListener)
        mBinding.itemRoot.setOnLongClickListener(
            MixLongClickListener(
                this,
                song
            )
        )
    }

    override fun updateItemState(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        mBinding.moreButton.visibility = VISIBLE
        mBinding.moreButton.apply {
            val typedValue = TypedValue()
            // If the attribute does not resolve, resourceId remains 0, and
            // setBackgroundResource(0) leaves the button with no background.
            this.context.theme.resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless,
                typedValue,
                true
            )
            setBackgroundResource(typedValue.resourceId)
        }

        mBinding.moreButton.setImageResource(R.drawable.ic_more)

        g_2.h(mBinding.cover, song)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
