/*
 * Displays the Pro entry in settings: each SettingsProItemData is bound to a SettingsProItemView
 * built with only a context. setItemClick(null) is passed at creation, so the adapter attaches no
 * click handler of its own.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SettingsProItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.SettingsProItemData

/**
 * 设置页 Pro 项适配器
 */
class SettingsProAdapter : BaseListAdapter<SettingsProItemData>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = SettingsProItemView(parent.context).apply {
            setItemClick(null)
        }
        return ProViewHolder(v)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SettingsProItemData) {
        // Hard cast; it throws for holders of any other type.
        val vh = holder as ProViewHolder
        (vh.itemView as? SettingsProItemView)?.setData(item)
    }

    class ProViewHolder(view: SettingsProItemView) : RecyclerView.ViewHolder(view)
}
