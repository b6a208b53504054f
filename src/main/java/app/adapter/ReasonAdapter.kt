/*
 * Shows each ReasonType as a padded TextView whose selected state follows the reason's selected
 * flag. Taps change the ReasonType objects in place, so the caller reads the choices straight from
 * reasons.
 */
package app.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.android.player.app.business.feedback.ReasonType

/** The feedback reasons as chips; a tap toggles the reason's selected flag. */
class ReasonAdapter(
    val reasons: List<ReasonType>,
    private val decoration: RecyclerView.ItemDecoration?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Adds the decoration only when the list has none, so attaching the adapter again does not
        // stack the spacing.
        if (decoration != null && recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(decoration)
    }

    override fun getItemCount(): Int = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context)
        val padding = (parent.resources.displayMetrics.density * 8).toInt()
        // 8dp of vertical and 16dp of horizontal padding: a density of 3.0 gives 24 px and 48 px.
        view.setPadding(padding * 2, padding, padding * 2, padding)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reason = reasons[position]
        val view = holder.itemView as TextView
        view.text = reason.content
        view.isSelected = reason.selected
        view.setOnClickListener {
            reason.selected = !reason.selected
            // The position is read at tap time, so the redrawn row is the one tapped even if rows
            // have moved since binding.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
