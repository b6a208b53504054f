package app.progress

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import bravevel.mp3cutter.musiceditor.R

/** Asks before the editor is left with an edit that is not saved; confirming goes to [callback]. */
class ExitDialog : DialogFragment() {

    interface Callback {
        fun onConfirm()
    }

    var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.tracks_exit_message)
            .setPositiveButton(R.string.tracks_exit_leave) { _, _ -> callback?.onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
