/*
 * Shows a fixed row from item_contacts_none; the layout carries all of its content.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R

/** The row shown when the phone has no contacts (item models.IntValue). */
class EmptyBinder : BaseListAdapter() {

    class EmptyViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun create(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        EmptyViewHolder(inflater.inflate(R.layout.item_contacts_none, parent, false))

    /**
     * The item is ignored, so every empty row looks the same.
     */
    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {}
}
