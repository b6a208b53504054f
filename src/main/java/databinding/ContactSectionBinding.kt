/*
 * Holds a contact list section row and its title text.
 */
package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class ContactSectionBinding(private val rootView: LinearLayout, val tvSection: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
