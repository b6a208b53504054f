package dev.audio.timeruler.timer

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * The keyboard time picker: the time typed as mm:ss.t. A time that does not parse or lies outside the bounds of
 * [TimerSettingDialog.CutTime] disables the dialog's OK ([KeyBoardEditorListener]); a valid one becomes the time.
 */
class KeyBoardTimerTimePick @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    interface KeyBoardEditorListener {
        fun setOkEnabled(enabled: Boolean)
    }

    private var cutTime: TimerSettingDialog.CutTime? = null
    private var listener: TimerTimePick.TimeSelectionListener? = null
    private var editorListener: KeyBoardEditorListener? = null
    private var showing = false

    init {
        inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!showing) onTyped(s.toString())
            }
        })
    }

    fun setTime(cutTime: TimerSettingDialog.CutTime) {
        this.cutTime = cutTime
        show(cutTime.start)
    }

    fun setTimeSelectionListener(listener: TimerTimePick.TimeSelectionListener) {
        this.listener = listener
    }

    fun setEditorListener(listener: KeyBoardEditorListener) {
        editorListener = listener
    }

    /** Shows [time] (picked on the wheel) without telling the listener; [endMax] is the upper bound. */
    fun setData(duration: Long, time: TimerSettingDialog.Time, endMax: TimerSettingDialog.Time) {
        cutTime?.endMax?.millis = minOf(endMax.millis, duration)
        show(time)
    }

    private fun show(time: TimerSettingDialog.Time) {
        showing = true
        setText("${time.hours * 60 + time.minutes}:${time.getSecondsText()}.${time.tenths}")
        showing = false
        editorListener?.setOkEnabled(true)
    }

    private fun onTyped(text: String) {
        val bounds = cutTime ?: return
        val millis = parse(text)
        val valid = millis != null && millis >= bounds.end.millis && millis <= bounds.endMax.millis
        editorListener?.setOkEnabled(valid)
        if (valid) {
            bounds.start.millis = millis!!
            listener?.onTimeSelected(TimerSettingDialog.Time(millis))
        }
    }

    companion object {
        /** mm:ss.t (the tenths may be left out) in ms, or null. */
        fun parse(text: String): Long? {
            val match = Regex("""(\d+):([0-5]?\d)(?:\.(\d))?""").matchEntire(text.trim()) ?: return null
            val (m, s, t) = match.destructured
            return m.toLong() * 60_000 + s.toLong() * 1000 + (t.toLongOrNull() ?: 0) * 100
        }
    }
}
