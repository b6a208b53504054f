/*
 * Shows a placeholder for an empty output list from one EmptyState item. createViewHolder inflates
 * view_output_empty. bind first passes the state to the view's setData. It then sets the
 * add-button visibility, the click listener, an optional bottom margin and an optional text on
 * child views found by id, so these later writes win over setData for the same views.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.billingclient.api.m0_2
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.OutputEmptyView
import base.BaseListAdapter

/**
 * 输出空态适配器，负责渲染空列表占位视图
 */
class OutputEmptyAdapter() : BaseListAdapter<OutputEmptyAdapter.EmptyState>() {

    /**
     * With the defaults, the add button is shown and no bottom margin is added; a null text leaves
     * the tv view's text as the layout or setData left it.
     */
    data class EmptyState(
        val text: String? = null,
        val showAddButton: Boolean = true,
        val hasBottomMargin: Boolean = false,
    )

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.view_output_empty, parent, false)
        return EmptyViewHolder(view)
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: EmptyState) {
        val viewHolder = holder as EmptyViewHolder
        (viewHolder.itemView as? OutputEmptyView)?.setData(item)
        // 控制按钮显隐
        val create = viewHolder.itemView.findViewById<View>(R.id.create)!!
        // create, add_icon and add_tv all follow showAddButton; GONE also removes them from the
        // layout pass.
        create.visibility = if (item.showAddButton) View.VISIBLE else View.GONE
        val addIcon = viewHolder.itemView.findViewById<View>(R.id.add_icon)!!
        addIcon.visibility = if (item.showAddButton) View.VISIBLE else View.GONE
        val addTv = viewHolder.itemView.findViewById<View>(R.id.add_tv)!!
        addTv.visibility = if (item.showAddButton) View.VISIBLE else View.GONE
        viewHolder.itemView.findViewById<View>(R.id.create)!!.setOnClickListener(EmptyCreateClickListener())
        if (item.hasBottomMargin) {
            // The container's params must be FrameLayout.LayoutParams or the cast throws, and
            // assigning layoutParams back applies the changed margin.
            val container = viewHolder.itemView.findViewById<View>(R.id.container)!!
            val container1 = container.layoutParams as FrameLayout.LayoutParams
            container1.bottomMargin = m0_2.h(92)
            container.layoutParams = container1
        }
        item.text?.let {
            viewHolder.itemView.findViewById<TextView>(R.id.tv)!!.text = it
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
