/*
 * A song row for the output list. Its selection slot becomes a "more" button with a borderless
 * ripple, and g_2.h is applied to the cover together with the song. bind adds a long-press handler
 * on the whole row and a click handler on the more button.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song
import listeners.ActionClickListener
import listeners.SongLongClickListener

class OutputAllAudioItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseAudioItemView(context, attrs) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun showSelection(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        this.getMBinding().selectView.visibility = View.VISIBLE
        this.getMBinding().selectView.apply {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless,
                typedValue,
                true
            )
            setBackgroundResource(typedValue.resourceId)
        }
        this.getMBinding().selectView.setImageResource(R.drawable.ic_more)
        com.google.android.material.internal.g_2.h(
            this.getMBinding().cover,
            song
        )
    }

    override fun bind(item: Song, position: Int, listener: BaseAudioItemView.ItemListener) {
        // The listeners are set after super.bind, so they replace any the base set on these views.
        super.bind(item, position, listener)
        getMBinding().root.setOnLongClickListener(SongLongClickListener(this, item))
        getMBinding().selectView.setOnClickListener(ActionClickListener(item, position, listener))
    }
}
