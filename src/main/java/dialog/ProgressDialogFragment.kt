/*
 * Dialog for the "modify system settings" permission step that forwards OK and Cancel to two
 * optional callbacks. Either button closes the dialog; a callback left null makes its button only
 * close it.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import bravevel.mp3cutter.musiceditor.R

/** Asks for the "modify system settings" permission before a ringtone is set. */
class ProgressDialogFragment : DialogFragment() {

    var onPositiveClick: (() -> Unit)? = null
    var onNegativeClick: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ringtone_write_settings_title)
            .setMessage(R.string.ringtone_write_settings_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onPositiveClick?.invoke() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onNegativeClick?.invoke() }
            .create()
}
