package dialog

import android.app.Activity
import android.content.DialogInterface

/** Closes the screen that could not start. */
class PositiveClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.finish()
    }
}
