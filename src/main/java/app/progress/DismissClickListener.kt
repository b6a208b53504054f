/*
 * Click listener that dismisses its dialog; type 0 dismisses it as a plain BaseDialogFragment, and
 * any other type first casts it to TimerSettingDialog.
 */
package app.progress

import android.view.View
import dev.audio.timeruler.timer.TimerSettingDialog
import base.BaseDialogFragment

class DismissClickListener(
    val target: BaseDialogFragment,
    val type:Int
) :View.OnClickListener {
    override fun onClick(view: View) {
        if(type == 0){
            target.dismiss()
        }else{
            (target as TimerSettingDialog).dismiss()
        }
    }

}
