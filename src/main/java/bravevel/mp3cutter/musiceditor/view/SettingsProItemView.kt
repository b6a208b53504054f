/*
 * Inflates the upgrade banner layout into this frame and keeps the bound SettingsProItemData. A
 * tap does nothing until setData has run. After that it goes to the listener from setItemClick
 * when one is set, and otherwise to the fallback in the init block. setData only stores the data
 * and sets the child's clickability; the banner has no views to fill.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.datastore.preferences.protobuf.w0
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.SettingsProItemData
import strings.StringDecoder

/** The upgrade banner at the top of the settings list. */
class SettingsProItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Null until setData; while null, taps are ignored.
     */
    private var data: SettingsProItemData? = null

    private var itemClick: ((View, SettingsProItemData) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.item_settings_pro_view, this, false)
        addView(view)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without a click of its own the banner opens the billing page
        view.setOnClickListener { data?.let { d -> itemClick?.invoke(this, d) ?: w0.k(context, StringDecoder.decode("", "")) } }
    }

    /**
     * Passing null brings back the fallback action for taps.
     */
    fun setItemClick(click: ((View, SettingsProItemData) -> Unit)?) {
        itemClick = click
    }

    fun setData(data: SettingsProItemData) {
        this.data = data
        // The child holds the tap listener, so this flag decides whether taps reach it.
        getChildAt(0).isClickable = data.clickable
    }
}
