/*
 * Holds typed references to the timer setting dialog's views: the wheel picker TimerTimePick, the
 * typed-entry KeyBoardTimerTimePick, their frame, the keyBoard image, the title, and the cancel
 * and OK CornersButtons in their action row, with getRoot returning the ConstraintLayout root.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import dev.android.player.widget.text.CornersButton
import dev.audio.timeruler.timer.KeyBoardTimerTimePick
import dev.audio.timeruler.timer.TimerTimePick

/** dialog_sleeptimer_setting (looked up by TimerSettingDialog.onCreateView). */
class TimerSettingBinding(
    private val rootView: ConstraintLayout,
    val actionLy: LinearLayout,
    val btnCancel: CornersButton,
    val btnOk: CornersButton,
    val keyBoard: ImageView,
    val timeLy: FrameLayout,
    val timePick: TimerTimePick,
    val timePickKb: KeyBoardTimerTimePick,
    val tvTitle: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
