/*
 * Row view for one sort option. It inflates its own layout and selects itself on click. Selecting
 * it swaps in the checked icon, tints the label with the accent color and fires selectedListener;
 * deselecting restores the plain icon and white text.
 */
package bravevel.mp3cutter.musiceditor.sort

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import bravevel.mp3cutter.musiceditor.R

class SortSelectionItemView : RelativeLayout {

    companion object {
        const val ITEM_TYPE: Int = 0
    }

    var selectedListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_sort_select_item, this)
        // A click only ever sets selected to true, and nothing in this class sets it back to
        // false.
        setOnClickListener { isSelected = true }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<ImageView>(R.id.item_icon)!!.setImageResource(R.drawable.ic_round_checked)
            findViewById<TextView>(R.id.item_name)!!.setTextColor(ContextCompat.getColor(this.context, R.color.colorAccent))
            // There is no check of the previous state, so the listener fires on every
            // setSelected(true), including repeats on a row that is already selected.
            selectedListener?.invoke()
        } else {
            findViewById<ImageView>(R.id.item_icon)!!.setImageResource(R.drawable.ic_round_check)
            findViewById<TextView>(R.id.item_name)!!.setTextColor(ContextCompat.getColor(this.context, R.color.white))
        }
    }

    fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.item_name)!!.text = title
    }

}
