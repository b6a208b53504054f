/*
 * Renders a HeaderItem title row as an OutputHeaderView and wires its multi-select, sort and
 * search callbacks. The three lambdas are attached once in createViewHolder, not in bind, so every
 * header view shares the adapter's constructor callbacks. bind only pushes the item through
 * setData.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.OutputHeaderView
import base.BaseListAdapter

/**
 * 输出头部适配器，绑定多选、排序与搜索回调
 */
class OutputHeaderAdapter(
    val onMultiply: () -> Unit,
    val onSort: () -> Unit,
    val onSearch: () -> Unit,
) : BaseListAdapter<OutputHeaderAdapter.HeaderItem>() {
    data class HeaderItem(val title: String)

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = OutputHeaderView(parent.context, null)
        view.multiplyCallback = onMultiply
        view.sortCallback = onSort
        view.searchCallback = onSearch
        return HeaderViewHolder(view)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: HeaderItem) {
        val viewHolder = holder as HeaderViewHolder
        (viewHolder.itemView as? OutputHeaderView)?.setData(item)
    }

    class HeaderViewHolder(view: OutputHeaderView) : RecyclerView.ViewHolder(view)
}
