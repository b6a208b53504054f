package actions

import android.view.View
import dev.audio.timeruler.timer.TimerSettingDialog
import kotlin.jvm.internal.Ref

/** OK of a dialog ([kind] 1: the timer dialog): hands the picked time to the dialog's listener and closes it. */
class OkClickListener(
    private val kind: Int,
    private val dialog: TimerSettingDialog,
    private val cutTimeRef: Ref.ObjectRef<TimerSettingDialog.CutTime>,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 1) {
            dialog.listener?.onTimeChanged(TimerSettingDialog.Time(cutTimeRef.element.start.millis))
            dialog.dismiss()
        }
    }
}
