/*
 * Shows a dialog fragment unless the activity is finishing or has already saved its state.
 */
package dialogkit

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

object DialogShower {
    fun show(activity: FragmentActivity, dialog: DialogFragment) {
        // Committing a fragment after state saving would throw, so the dialog is skipped instead.
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
    }
}
