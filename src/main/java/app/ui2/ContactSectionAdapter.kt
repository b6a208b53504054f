/*
 * Shows a section header row. create inflates a LinearLayout row and requires its tv_section text
 * view, and bind copies a StringWrapper's text into that view.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import databinding.ContactSectionBinding
import models.StringWrapper
import strings.StringDecoder
import views.ViewFinder

class ContactSectionAdapter : BaseListAdapter() {

    class ContactSectionViewHolder(
        val binding: ContactSectionBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun create(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_section, parent, false)
        /**
         * If the layout lacks tv_section, creation throws a NullPointerException whose message
         * ends with the view's package:type/entry resource name.
         */
        val tvSection = ViewFinder.find(R.id.tv_section, view) as TextView?
        if (tvSection == null) {
            val resourceName = view.resources.getResourceName(R.id.tv_section)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        return ContactSectionViewHolder(
            binding = ContactSectionBinding(view as LinearLayout, tvSection)
        )
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        // The holder must be a ContactSectionViewHolder and the item a StringWrapper, otherwise
        // the casts throw.
        val holder = holder as ContactSectionViewHolder
        val item = item as StringWrapper
        with(holder.binding) {
            // The text is assigned on every bind, so a recycled holder never keeps an older
            // header.
            tvSection.text = item.text
        }
    }
}
