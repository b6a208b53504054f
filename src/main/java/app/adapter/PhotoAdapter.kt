/*
 * Shows the attached photo paths as square image cells. photos is the one list that addPhoto, the
 * remove tap and getItemCount all read. Every change calls notifyDataSetChanged, so the trailing
 * add cell appears or disappears as the count changes.
 */
package app.adapter

import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.config.FeedbackConfig

/**
 * The photos attached to a feedback, then an "add" cell while fewer than the config's maximum are
 * attached. Tapping "add" asks the [callback] to pick one; tapping a photo removes it.
 */
class PhotoAdapter(
    private val config: FeedbackConfig,
    private val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        fun onAddPhoto()
    }

    val photos: MutableList<String> = ArrayList()

    fun addPhoto(path: String) {
        // Adds past the maximum are ignored without notice, so the list never grows beyond
        // photoMaxCount.
        if (photos.size >= config.photoMaxCount) return
        photos.add(path)
        notifyDataSetChanged()
    }

    /**
     * Example: with a maximum of 3, two photos give 3 cells (two photos and the add cell); three
     * photos also give 3 cells, with no add cell.
     */
    override fun getItemCount(): Int = photos.size + if (photos.size < config.photoMaxCount) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 64dp in pixels: a density of 2.0 gives square cells of 128 px.
        val size = (parent.resources.displayMetrics.density * 64).toInt()
        val view = ImageView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as ImageView
        if (position < photos.size) {
            view.setImageURI(Uri.parse(photos[position]))
            view.setOnClickListener {
                // The position is read at click time, not at bind time, because earlier removals
                // shift the rows. NO_POSITION means the row is already being removed.
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                photos.removeAt(pos)
                // The full refresh also rebinds the add cell, which comes back once the count
                // drops below the maximum.
                notifyDataSetChanged()
            }
        } else {
            view.setImageResource(android.R.drawable.ic_input_add)
            view.setOnClickListener { callback.onAddPhoto() }
        }
    }
}
