/*
 * Binds the bottom progress bar, a seek bar with current and total time labels found by id under
 * one root; inflate creates the layout and passes it to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

/** Views of the bottom progress bar (R.layout.view_bottom_progress). */
class ViewBottomProgressBinding(
    private val rootView: View,
    val progress: SeekBar,
    val currentTime: TextView,
    val durationTime: TextView,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ViewBottomProgressBinding =
            bind(inflater.inflate(R.layout.view_bottom_progress, parent, attachToParent).let {
                // When attached, inflate returns the parent, so the new view is read back as the
                // parent's last child.
                if (attachToParent) parent.getChildAt(parent.childCount - 1) else it
            })

        @JvmStatic
        fun bind(root: View): ViewBottomProgressBinding = ViewBottomProgressBinding(
            root,
            root.findViewById(R.id.progress)!!,
            root.findViewById(R.id.current_time)!!,
            root.findViewById(R.id.duration_time)!!,
        )
    }
}
