/*
 * Binds a Song into a BaseAudioItemView row for mixed outputs in search. The more button is shown
 * with a borderless ripple taken from the current theme and the ic_more icon, and the cover view
 * goes to g_2.h with the song.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.internal.g_2
import dev.android.player.framework.data.model.Song

class SearchOutputMixAudioItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseAudioItemView(context, attrs) {
    override fun bind(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        mBinding.ivMore.visibility = VISIBLE
        mBinding.ivMore.apply {
            val value = TypedValue()
            // The ripple is read from this view's theme each bind, so it follows the theme of the
            // context the row was created with.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
            setBackgroundResource(value.resourceId)
        }

        mBinding.ivMore.setImageResource(R.drawable.ic_more)
        g_2.h(mBinding.ivCover, song)
    }
}
