/*
 * Inflates a settings row with an icon, a title and the currently selected value, and forwards
 * taps to a typed listener. setData stores the item, fills the three views and sets the inflated
 * child's clickability. The tap listener on that child calls the setItemClick listener with this
 * view and the stored item. It does nothing before the first setData or when no listener is set.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.SettingsSelectItemData

/** A settings row that shows the value chosen for it (e.g. the language). */
class SettingsSelectItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Null until setData; the tap listener reads it at tap time, so a later setData changes what
     * the next tap reports.
     */
    private var data: SettingsSelectItemData? = null

    /**
     * Replaced wholesale by setItemClick; while null, taps are ignored.
     */
    private var itemClick: ((View, SettingsSelectItemData) -> Unit)? = null

    private val icon: ImageView
    private val title: TextView
    private val value: TextView

    init {
        // Inflated unattached and added by hand, making it child 0, which getChildAt(0) in setData
        // expects.
        val view = LayoutInflater.from(context).inflate(R.layout.item_settings_select_view, this, false)
        addView(view)
        icon = view.findViewById(R.id.iv_icon)!!
        title = view.findViewById(R.id.tv_title)!!
        value = view.findViewById(R.id.tv_value)!!
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The listener sits on the inflated child, the same view whose clickability setData
        // toggles.
        view.setOnClickListener { data?.let { d -> itemClick?.invoke(this, d) } }
    }

    fun setItemClick(click: ((View, SettingsSelectItemData) -> Unit)?) {
        itemClick = click
    }

    fun setData(data: SettingsSelectItemData) {
        this.data = data
        icon.setImageResource(data.icon)
        title.text = data.title
        // The value is shown as given; unlike the common row's description, it is never hidden
        // when empty.
        value.text = data.selectedValue
        getChildAt(0).isClickable = data.clickable
    }
}
