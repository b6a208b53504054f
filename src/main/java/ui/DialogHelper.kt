package ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogHelper {
    /** Shows [dialog] unless the fragment manager has already saved its state. */
    fun show(fragmentManager: FragmentManager, dialog: DialogFragment) {
        if (fragmentManager.isStateSaved) return
        dialog.show(fragmentManager, dialog::class.java.simpleName)
    }

    /** Shows [dialog] over [activity] when it hosts fragments. */
    fun show(activity: android.app.Activity, dialog: DialogFragment) {
        (activity as? androidx.fragment.app.FragmentActivity)?.let { show(it.supportFragmentManager, dialog) }
    }
}
