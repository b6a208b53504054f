/*
 * Displays settings category rows: each SettingsCategoryItemData is bound to a
 * SettingsCategoryItemView created in code. The view's itemClick is set to null at creation, and
 * bind forwards the whole item to setData.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SettingsCategoryItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.SettingsCategoryItemData

/**
 * 设置页分类项适配器
 */
class SettingsCategoryAdapter : BaseListAdapter<SettingsCategoryItemData>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = SettingsCategoryItemView(parent.context, null).apply {
            itemClick = null
        }
        return CategoryViewHolder(v)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SettingsCategoryItemData) {
        // The cast throws if a holder of another type is passed in.
        val vh = holder as CategoryViewHolder
        (vh.itemView as? SettingsCategoryItemView)?.setData(item)
    }

    class CategoryViewHolder(view: SettingsCategoryItemView) : RecyclerView.ViewHolder(view)
}
