/*
 * Holds the manual permission layout's root, its open-settings button, a switch image and the
 * texts for steps three and four.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class ContactPermissionManual2Binding(
    private val rootView: ConstraintLayout,
    val btnOpenSettings: TextView,
    val switchPermission: ImageView,
    val tvStep3Text: TextView,
    val tvStep4Text: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
