/*
 * Dialog shown on leaving the billing page; it puts the yearly price into its message and forwards
 * the two buttons to listener. The price comes from the "arg_year_price" argument and is empty
 * text if missing; with no listener set, either button only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import bravevel.mp3cutter.musiceditor.R

/** Offers the free trial when the user leaves the billing page. */
class ExitTrialDialog : DialogFragment() {
    interface Listener {
        fun onLeave()

        fun onStartTrial()
    }

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val yearPrice = arguments?.getString("arg_year_price") ?: ""
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.billing_exit_title)
            .setMessage(getString(R.string.billing_exit_message, yearPrice))
            .setPositiveButton(R.string.billing_exit_start_trial) { _, _ -> listener?.onStartTrial() }
            .setNegativeButton(R.string.billing_exit_leave) { _, _ -> listener?.onLeave() }
            .create()
    }
}
