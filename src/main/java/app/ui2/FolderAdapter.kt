/*
 * Renders each Directory as a FolderItemView built in code, so the inflater is not used. bind
 * hands the view the item, the shared provider lambda and the click callback through setData. The
 * adapter keeps no per-item state of its own.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.FolderItemView
import base.BaseListAdapter
import dev.android.player.framework.data.model.Directory

/**
 * 继承BaseListAdapter实现列表项
 */
class FolderAdapter(
    val provider: () -> Directory?,
    val onItemClick: (Directory) -> Unit,
) : BaseListAdapter<Directory>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = FolderItemView(parent.context, null)
        return FolderViewHolder(view)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: Directory) {
        // The hard cast throws ClassCastException if a holder of another type reaches this
        // adapter.
        val viewHolder = holder as FolderViewHolder
        (viewHolder.itemView as? FolderItemView)?.setData(item, provider, onItemClick)
    }

    class FolderViewHolder(view: FolderItemView) : RecyclerView.ViewHolder(view)
}
