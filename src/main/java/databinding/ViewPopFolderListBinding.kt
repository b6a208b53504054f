/*
 * Holds the folder list layout's views: its root, an inner ConstraintLayout, the folder
 * RecyclerView and a view named top.
 */
package databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ViewPopFolderListBinding(
    private val rootView: ConstraintLayout,
    val rootLayout: ConstraintLayout,
    val rvFolderList: RecyclerView,
    val top: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
