/*
 * Displays selectable settings rows as SettingsSelectItemView instances and passes clicks, with
 * the view and its SettingsSelectItemData, to onItemClick. The handler is attached in
 * createViewHolder, while bind only forwards the item to setData.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SettingsSelectItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.SettingsSelectItemData

/**
 * 设置页选择项适配器
 */
class SettingsSelectAdapter : BaseListAdapter<SettingsSelectItemData>() {
    /**
     * Read once for each view when it is created, so a value set later does not reach views
     * already built.
     */
    var onItemClick: ((View, SettingsSelectItemData) -> Unit)? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = SettingsSelectItemView(parent.context, null).apply {
            setItemClick(onItemClick)
        }
        return SelectViewHolder(v)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SettingsSelectItemData) {
        val vh = holder as SelectViewHolder
        (vh.itemView as? SettingsSelectItemView)?.setData(item)
    }

    class SelectViewHolder(view: SettingsSelectItemView) : RecyclerView.ViewHolder(view)
}
