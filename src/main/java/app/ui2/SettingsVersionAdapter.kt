/*
 * Displays the version row of the settings page as a SettingsVersionItemView. createViewHolder
 * hands the view the current onItemClick, and bind forwards each SettingsVersionItemData to
 * setData.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SettingsVersionItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.SettingsVersionItemData

/**
 * 设置页版本项适配器
 */
class SettingsVersionAdapter : BaseListAdapter<SettingsVersionItemData>() {
    /**
     * Null means no handler is passed on. Because it is read only when a view is created, set it
     * before the list lays out its first rows.
     */
    var onItemClick: ((View, SettingsVersionItemData) -> Unit)? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = SettingsVersionItemView(parent.context, null).apply {
            setItemClick(onItemClick)
        }
        return VersionViewHolder(v)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SettingsVersionItemData) {
        val vh = holder as VersionViewHolder
        (vh.itemView as? SettingsVersionItemView)?.setData(item)
    }

    class VersionViewHolder(view: SettingsVersionItemView) : RecyclerView.ViewHolder(view)
}
