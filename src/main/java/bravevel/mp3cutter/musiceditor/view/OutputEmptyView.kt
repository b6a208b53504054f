/*
 * The empty state for the output list. It inflates its layout, builds the binding by hand and
 * checks that every required child exists. setData shows or hides the add controls from
 * EmptyState.showAddButton, and the create view opens the create action.
 */
package bravevel.mp3cutter.musiceditor.view

import app.ui2.OutputEmptyAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import bravevel.mp3cutter.musiceditor.R
import views.ViewFinder as ChildViewFinder
import databinding.OutputEmptyBinding
import listeners.CreateClickListener
import strings.StringDecoder

class OutputEmptyView @JvmOverloads constructor(
    context: Context, attrs:
    AttributeSet? = null,


    ) : RelativeLayout(context, attrs) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Assigned once in init; setData and the click wiring depend on it.
     */
    private val binding: OutputEmptyBinding

    fun setData(item: OutputEmptyAdapter.EmptyState) {
        // One flag drives all three views together; false hides them with GONE.
        item.showAddButton.let {
            binding.create.isVisible = it
            binding.addIcon.isVisible = it
            binding.addTv.isVisible = it
        }
    }

    init {
        // Inflated without attaching, then added explicitly, so the inflated root sits as a child
        // of this RelativeLayout.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.view_output_empty, this, false)
        addView(view)
        // Looks up every required child; a missing one fails with its resource name
        this.binding = run bind@{
            // id always names the child being checked, so if add_tv is missing the error names
            // add_tv. container, ic and tv are checked but not kept in the binding.
            var id = R.id.add_icon
            val addIcon = ChildViewFinder.find(R.id.add_icon, view) as ImageView?
            if (addIcon != null) {
                id = R.id.add_tv
                val addTv = ChildViewFinder.find(R.id.add_tv, view) as TextView?
                if (addTv != null) {
                    id = R.id.container
                    if ((ChildViewFinder.find(R.id.container, view) as ConstraintLayout?) != null) {
                        id = R.id.create
                        val create = ChildViewFinder.find(R.id.create, view)
                        if (create != null) {
                            id = R.id.ic
                            if ((ChildViewFinder.find(R.id.ic, view) as ImageView?) != null) {
                                id = R.id.tv
                                if ((ChildViewFinder.find(R.id.tv, view) as TextView?) != null) {
                                    // The inflated root is cast to FrameLayout, so any other root
                                    // type throws ClassCastException.
                                    return@bind OutputEmptyBinding(
                                        view as FrameLayout,
                                        addIcon,
                                        addTv,
                                        create
                                    )
                                }
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        // Wired only after binding succeeds, because a missing child has already thrown.
        binding.create.setOnClickListener(CreateClickListener(context, this))
    }
}
