/*
 * On confirm, reports the dialog's track id (0 without a track) and current fades, then dismisses
 * it.
 */
package unnamed

import android.view.View

class ConfirmClickListener(private val dialog: FadeDialogFragment, fadeInUs: Long, fadeOutUs: Long) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.confirmListener?.onConfirm(dialog.trackData?.trackId ?: 0L, dialog.fadeInUs, dialog.fadeOutUs)
        dialog.dismiss()
    }
}
