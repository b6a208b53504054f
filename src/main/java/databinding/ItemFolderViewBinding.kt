/*
 * Holds one folder row: icon, title, audio count, update time, and a selection mark typed as a
 * plain View.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class ItemFolderViewBinding(
    private val rootView: ConstraintLayout,
    val audioCount: TextView,
    val icFolder: ImageView,
    val icSelected: View,
    val title: TextView,
    val updateTime: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
