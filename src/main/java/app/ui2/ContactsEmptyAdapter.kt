/*
 * Provides the row shown when there are no contacts. create inflates the layout, confirms that the
 * image and the text view exist, and keeps the text view in the binding. bind writes the item's
 * text into that view.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import databinding.ContactsEmptyBinding
import models.DefaultStringWrapper
import strings.StringDecoder
import views.ViewFinder

class ContactsEmptyAdapter : BaseListAdapter() {

    class ContactsEmptyViewHolder(
        val binding: ContactsEmptyBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun create(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contacts_empty, parent, false)
        /**
         * The image is checked only for presence and is not kept; if it is missing, creation
         * throws with its resource name.
         */
        ViewFinder.find(R.id.iv_contacts_empty, view) as ImageView?
            ?: throw missingView(view, R.id.iv_contacts_empty)
        val tvNoContacts = ViewFinder.find(R.id.tv_no_contacts, view) as TextView?
            ?: throw missingView(view, R.id.tv_no_contacts)
        return ContactsEmptyViewHolder(
            binding = ContactsEmptyBinding(view as ConstraintLayout, tvNoContacts)
        )
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        val holder = holder as ContactsEmptyViewHolder
        // The item must be a DefaultStringWrapper, otherwise the cast throws ClassCastException.
        val item = item as DefaultStringWrapper
        with(holder.binding) {
            // Set on every bind, so a recycled holder shows the current item's message.
            tvNoContacts.text = item.text
        }
    }

    // Error for a view that the inflated layout lacks
    private fun missingView(view: View, id: Int): NullPointerException {
        // getResourceName turns the id into its package:type/entry form for the error message.
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
