/*
 * Inflates one settings row layout into this frame, keeps the bound SettingsCommonItemData and
 * routes taps on the inflated child through ClickHandler. setData fills the icon, title and
 * description, hides the description when it is empty and sets the child's clickability from the
 * data. setItemClick wraps a listener so that it is never called with null data.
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
import app.ui.ClickHandler
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.SettingsCommonItemData

/** A settings row: icon, title and an optional description. */
class SettingsCommonItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Set by setData; null until the first bind.
     */
    var itemValue: SettingsCommonItemData? = null

    /**
     * Typed with nullable data so it can be called before any bind; setItemClick stores a wrapper
     * that drops calls whose data is null.
     */
    var onItemClick: ((View, SettingsCommonItemData?) -> Unit)? = null

    private val icon: ImageView
    private val title: TextView
    private val desc: TextView

    init {
        // Inflated unattached and then added, so it becomes child 0, which setData reaches through
        // getChildAt(0).
        val view = LayoutInflater.from(context).inflate(R.layout.item_settings_common_view, this, false)
        addView(view)
        icon = view.findViewById(R.id.iv_icon)!!
        title = view.findViewById(R.id.tv_title)!!
        desc = view.findViewById(R.id.tv_desc)!!
        // The row itself takes the full width and wraps its height.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setOnClickListener(ClickHandler(this, 1))
    }

    fun setItemClick(click: ((View, SettingsCommonItemData) -> Unit)?) {
        // A null click clears onItemClick; otherwise the wrapper skips null data, so the listener
        // only ever gets a bound item.
        onItemClick = click?.let { c -> { v, d -> if (d != null) c(v, d) } }
    }

    fun setData(data: SettingsCommonItemData) {
        itemValue = data
        icon.setImageResource(data.icon)
        title.text = data.title
        desc.text = data.desc
        // An empty description is GONE rather than INVISIBLE, so the row collapses to the title
        // line.
        desc.visibility = if (data.desc.isEmpty()) GONE else VISIBLE
        // Clickability is set on the inflated child, the view that holds the listener, not on this
        // frame.
        getChildAt(0).isClickable = data.clickable
    }
}
