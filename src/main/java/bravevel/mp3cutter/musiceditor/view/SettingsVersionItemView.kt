/*
 * Inflates the version row into this frame and shows the version string of the bound
 * SettingsVersionItemData. Taps on the inflated child go to the setItemClick listener with this
 * view and the stored data. They are dropped before setData or when no listener is set. Unlike the
 * other rows, setData leaves the child's clickability alone.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.SettingsVersionItemData

/** The version line at the end of the settings list. */
class SettingsVersionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Set only by setData; the tap listener reads it when tapped.
     */
    private var data: SettingsVersionItemData? = null

    private var itemClick: ((View, SettingsVersionItemData) -> Unit)? = null

    private val version: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.item_settings_version_view, this, false)
        addView(view)
        // The !! throws at construction if the layout has no tv_version view.
        version = view.findViewById(R.id.tv_version)!!
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setOnClickListener { data?.let { d -> itemClick?.invoke(this, d) } }
    }

    fun setItemClick(click: ((View, SettingsVersionItemData) -> Unit)?) {
        itemClick = click
    }

    fun setData(data: SettingsVersionItemData) {
        this.data = data
        // Only the text is refreshed here; the row's clickability is never changed.
        version.text = data.version
    }
}
