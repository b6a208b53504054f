/*
 * Provides the list row that asks for contact permission the first time. create inflates the row
 * and confirms that the allow button, message and title views exist, then keeps the root and
 * button in a binding. The view holder wires the button to onAllow, and bind only logs an
 * analytics event.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.Analytics
import bravevel.mp3cutter.musiceditor.R
import databinding.ContactPermissionFirstTimeBinding
import models.StringTriple
import strings.StringDecoder
import views.ViewFinder

class ContactPermissionFirstTimeAdapter : BaseListAdapter() {

    /**
     * Read when the button is tapped rather than captured when the holder is built, so a callback
     * assigned after rows exist still applies; while null, a tap does nothing.
     */
    var onAllow: (() -> Unit)? = null

    inner class ContactPermissionFirstTimeViewHolder(
        binding: ContactPermissionFirstTimeBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(binding) {
                btnAllow.setOnClickListener { onAllow?.invoke() }
            }
        }
    }

    override fun create(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_permission_first_time, parent, false)
        // Each lookup throws on a missing view, so a layout mismatch fails when the row is
        // created. The message and title are checked for presence but not kept.
        val btnAllow = ViewFinder.find(R.id.btn_allow, view) as TextView?
            ?: throw missingView(view, R.id.btn_allow)
        ViewFinder.find(R.id.tv_permission_message, view) as TextView?
            ?: throw missingView(view, R.id.tv_permission_message)
        ViewFinder.find(R.id.tv_permission_title, view) as TextView?
            ?: throw missingView(view, R.id.tv_permission_title)
        return ContactPermissionFirstTimeViewHolder(
            binding = ContactPermissionFirstTimeBinding(view as ConstraintLayout, btnAllow)
        )
    }

    /**
     * Both casts throw ClassCastException if this adapter receives a holder or item of another row
     * type; the item must be a StringTriple.
     */
    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        val holder = holder as ContactPermissionFirstTimeViewHolder
        val item = item as StringTriple
        Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    // Error for a view that the inflated layout lacks
    private fun missingView(view: View, id: Int): NullPointerException {
        // getResourceName turns the numeric id into its package:type/entry form, so the error
        // message names the view that was not found.
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
