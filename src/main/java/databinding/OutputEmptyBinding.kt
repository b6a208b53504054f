/*
 * Holds the empty output placeholder: an add icon and its text, and a create view typed as a plain
 * View.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class OutputEmptyBinding(
    private val rootView: FrameLayout,
    val addIcon: ImageView,
    val addTv: TextView,
    val create: View,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
