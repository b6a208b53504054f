/*
 * Holds the first-time contact permission layout's root and its allow button.
 */
package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class ContactPermissionFirstTimeBinding(private val rootView: ConstraintLayout, val btnAllow: TextView) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
