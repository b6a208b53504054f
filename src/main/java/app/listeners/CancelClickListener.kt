package app.listeners

import android.view.View
import app.progress.ProgressDialogFragment

/** The progress dialog's cancel button: tells the listener and closes the dialog. */
class CancelClickListener(private val dialog: ProgressDialogFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancelListener?.cancel()
        dialog.dismissAllowingStateLoss()
    }
}
