/*
 * Builds the manual contact-permission row that sends the user to settings. create inflates the
 * layout and confirms that each expected view is present, keeping the root, button, switch image
 * and step 3 label in the binding. The view holder attaches a FaqClickListener of kind 0, which
 * logs an event and calls onOpenSettings. bind logs an event and rewrites the step 3 label through
 * TextViewHelper.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.Analytics
import app.ui.util.TextViewHelper
import bravevel.mp3cutter.musiceditor.R
import databinding.ContactPermissionManualBinding
import models.ClientConfig
import strings.StringDecoder
import views.ViewFinder

class ContactPermissionManualAdapter : BaseListAdapter() {

    /**
     * Reached through FaqClickListener kind 0 and read at tap time, so it may be set after rows
     * are created; while null, a tap only logs.
     */
    var onOpenSettings: (() -> Unit)? = null

    inner class ContactPermissionManualViewHolder(
        val binding: ContactPermissionManualBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(binding) {
                // The adapter is the target because kind 0 casts it to
                // ContactPermissionManualAdapter to find onOpenSettings.
                btnOpenSettings.setOnClickListener(FaqClickListener(this@ContactPermissionManualAdapter, 0))
                // The switch ImageView is made neither clickable nor focusable, so taps and focus
                // pass it by and it works only as an illustration.
                switchPermission.isClickable = false
                switchPermission.isFocusable = false
            }
        }
    }

    override fun create(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact_permission_manual, parent, false)
        val btnOpenSettings = ViewFinder.find(R.id.btn_open_settings, view) as TextView?
            ?: throw missingView(view, R.id.btn_open_settings)
        // These views are checked only for presence; a missing one throws with its resource name
        // as soon as the row is created.
        ViewFinder.find(R.id.cl_switch_container, view) as ConstraintLayout?
            ?: throw missingView(view, R.id.cl_switch_container)
        ViewFinder.find(R.id.iv_hand_gesture, view) as ImageView?
            ?: throw missingView(view, R.id.iv_hand_gesture)
        ViewFinder.find(R.id.ll_step1, view) as LinearLayout?
            ?: throw missingView(view, R.id.ll_step1)
        ViewFinder.find(R.id.ll_step2, view) as LinearLayout?
            ?: throw missingView(view, R.id.ll_step2)
        ViewFinder.find(R.id.ll_step3, view) as LinearLayout?
            ?: throw missingView(view, R.id.ll_step3)
        ViewFinder.find(R.id.ll_step4, view) as LinearLayout?
            ?: throw missingView(view, R.id.ll_step4)
        val switchPermission = ViewFinder.find(R.id.switch_permission, view) as ImageView?
            ?: throw missingView(view, R.id.switch_permission)
        ViewFinder.find(R.id.tv_permission_message, view) as TextView?
            ?: throw missingView(view, R.id.tv_permission_message)
        ViewFinder.find(R.id.tv_permission_title, view) as TextView?
            ?: throw missingView(view, R.id.tv_permission_title)
        // The step 3 label is kept because bind rewrites its text.
        val tvStep3Text = ViewFinder.find(R.id.tv_step3_text, view) as TextView?
            ?: throw missingView(view, R.id.tv_step3_text)
        ViewFinder.find(R.id.tv_switch_label, view) as TextView?
            ?: throw missingView(view, R.id.tv_switch_label)
        return ContactPermissionManualViewHolder(
            ContactPermissionManualBinding(view as ConstraintLayout, btnOpenSettings, switchPermission, tvStep3Text)
        )
    }

    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        val holder = holder as ContactPermissionManualViewHolder
        val item = item as ClientConfig
        with(holder.binding) {
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            // The label's own current text is passed to the helper with a decoded string; any
            // exception is printed and swallowed, so a failure leaves the row showing its existing
            // text.
            try { TextViewHelper.setText(tvStep3Text, tvStep3Text.text.toString(), StringDecoder.decode("", "")) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    // Error for a view that the inflated layout lacks
    private fun missingView(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
