/*
 * Displays general settings rows as SettingsCommonItemView instances and forwards clicks to the
 * adapter's onItemClick, which receives the clicked view and its item data. bind only calls
 * setData, so click wiring happens once for each created view.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SettingsCommonItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.SettingsCommonItemData

/**
 * 通用设置项适配器
 */
class SettingsCommonAdapter : BaseListAdapter<SettingsCommonItemData>() {
    /**
     * Read when each view is created, so assign it before the list builds views; views made
     * earlier keep the handler they were given.
     */
    var onItemClick: ((View, SettingsCommonItemData) -> Unit)? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = SettingsCommonItemView(parent.context, null).apply {
            setItemClick(this@SettingsCommonAdapter.onItemClick)
        }
        return CommonViewHolder(v)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SettingsCommonItemData) {
        val vh = holder as CommonViewHolder
        (vh.itemView as? SettingsCommonItemView)?.setData(item)
    }

    class CommonViewHolder(view: SettingsCommonItemView) : RecyclerView.ViewHolder(view)
}
