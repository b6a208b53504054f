package ext

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogUtils {
    /** Shows the dialog unless the fragment manager has already saved its state. */
    fun showSafely(fm: FragmentManager, dialog: DialogFragment) {
        if (!fm.isStateSaved && !fm.isDestroyed) {
            dialog.show(fm, dialog.javaClass.simpleName)
        }
    }
}
