/*
 * Shows an alert with one OK button and the EXTRA_MSG argument as its text, or a thanks string
 * without it. onClose runs on every dismissal: OK, back or an outside tap.
 */
package resultdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import bravevel.mp3cutter.musiceditor.R

/** Thanks the user once the feedback mail was handed over; closing it runs [onClose]. */
class FeedbackResultDialog : DialogFragment() {

    /**
     * A plain field, so a recreated fragment has it null until it is set again.
     */
    var onClose: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = arguments?.getString("EXTRA_MSG") ?: getString(R.string.feedback_thanks)
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
    }
}
