package app.listeners

import android.view.View
import bravevel.mp3cutter.musiceditor.R
import dev.audio.timeruler.timer.TimerSettingDialog

/** The keyboard button of the timer dialog ([kind] 2): switches between the wheel and the keyboard picker. */
class KeyBoardToggleListener(private val dialog: TimerSettingDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind != 2) return
        val root = dialog.view ?: return
        val wheel = root.findViewById<View>(R.id.time_pick)
        val keyboard = root.findViewById<View>(R.id.time_pick_kb)
        val typing = keyboard.visibility != View.VISIBLE
        keyboard.visibility = if (typing) View.VISIBLE else View.GONE
        wheel.visibility = if (typing) View.GONE else View.VISIBLE
        v.isSelected = typing
    }
}
