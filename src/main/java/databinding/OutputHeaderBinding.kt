/*
 * Holds the output list header: an audio count text, icons for multiply, search and sort, and two
 * spacer views.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class OutputHeaderBinding(
    private val rootView: ConstraintLayout,
    val audioCount: TextView,
    val multiply: ImageView,
    val search: ImageView,
    val sort: ImageView,
    val space1: View,
    val space2: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
