/*
 * Shows a section title in search results: each SearchTitleItem becomes a SearchItemTitleView
 * built in code, and bind passes only the title string to setData.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.view.SearchItemTitleView
import base.BaseListAdapter

/**
 * 搜索标题适配器
 */
class SearchTitleAdapter : BaseListAdapter<SearchTitleAdapter.SearchTitleItem>() {
    /**
     * A plain class rather than a data class, so two items with equal titles are not equal under
     * equals.
     */
    class SearchTitleItem(val title: String)

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = SearchItemTitleView(parent.context, null)
        return TitleViewHolder(view)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: SearchTitleItem) {
        val viewHolder = holder as TitleViewHolder
        (viewHolder.itemView as? SearchItemTitleView)?.setData(item.title)
    }

    class TitleViewHolder(view: SearchItemTitleView) : RecyclerView.ViewHolder(view)
}
