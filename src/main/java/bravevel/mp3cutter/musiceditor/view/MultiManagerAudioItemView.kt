/*
 * Renders one song row in a multi-select list, showing the song's selection number while it is
 * within the selection limit and a plain toggle otherwise. bindSelection asks the selection
 * listener for the song's index and for the maximum, then switches between the number and the
 * toggle. hideExtras removes the favourite, menu and more controls, and showSelection puts the
 * multi-select drawable on the toggle. setData keeps the row listener before handing off to the
 * base view.
 */
package bravevel.mp3cutter.musiceditor.view

import app.ui2.AudioItemAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song

class MultiManagerAudioItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseAudioItemView(context, attrs) {

    private var itemListener: BaseAudioItemView.ItemListener? = null

    override fun bindSelection(
        selectionItemListener: BaseAudioItemView.SelectionItemListener?,
        holder: AudioItemAdapter.ItemViewHolder
    ) {
        // With no song bound, nothing changes, so the views keep whatever selection state they
        // last had.
        val song = this.getSong() ?: return
        val index = selectionItemListener?.getSelectedIndex(song)
        if (index != null) {
            // The limit is inclusive: with a maximum of 10, index 3 and index 10 both show their
            // number, while index 11 falls to the else branch and shows the toggle marked
            // selected.
            if (index <= selectionItemListener!!.getMaxSelectable()) {
                this.getMBinding().selectIndicator.visibility = View.VISIBLE
                this.getMBinding().indexText.visibility = View.VISIBLE
                this.getMBinding().selectView.visibility = View.GONE
                this.getMBinding().indexText.text = index.toString()
            } else {
                this.getMBinding().selectIndicator.visibility = View.GONE
                this.getMBinding().indexText.visibility = View.GONE
                this.getMBinding().selectView.visibility = View.VISIBLE
                this.getMBinding().selectView.apply {
                    // Looks up the theme's borderless ripple and follows references (resolveRefs
                    // true) so that resourceId holds the final drawable.
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackgroundBorderless,
                        typedValue,
                        true
                    )
                    setBackgroundResource(typedValue.resourceId)
                }
                this.getMBinding().selectView.isSelected = true
            }
        } else {
            // A null index means the song is not selected, or there is no listener, so the toggle
            // is shown unselected.
            this.getMBinding().selectIndicator.visibility = View.GONE
            this.getMBinding().indexText.visibility = View.GONE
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
            this.getMBinding().selectView.isSelected = false
        }
    }

    override fun hideExtras(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        this.getMBinding().favoriteView.visibility = View.GONE
        this.getMBinding().menuView.visibility = View.GONE
        this.getMBinding().moreView.visibility = View.GONE
    }

    override fun showSelection(song: Song, onItemListener: BaseAudioItemView.ItemListener) {
        this.getMBinding().selectView.visibility = View.VISIBLE
        this.getMBinding().selectView.setImageResource(R.drawable.song_muti_selected_bg_selector)
    }

    override fun setData(item: Song, position: Int, listener: BaseAudioItemView.ItemListener?) {
        itemListener = listener
        super.setData(item, position, listener)
    }
}
