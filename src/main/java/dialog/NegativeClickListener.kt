/*
 * Click handler that only closes the dialog it belongs to.
 */
package dialog

import android.content.DialogInterface

class NegativeClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
