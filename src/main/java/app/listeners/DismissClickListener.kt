package app.listeners

import android.view.View
import app.progress.MergeSettingDialog

/** Kind 1: the merge settings dialog's close button. */
class DismissClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as MergeSettingDialog).dismiss()
        }
    }
}
