/*
 * Holds the empty contacts placeholder and the text it shows when there are no contacts.
 */
package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class ContactsEmptyBinding(private val rootView: ConstraintLayout, val tvNoContacts: TextView) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
