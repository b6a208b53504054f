/*
 * Lays out three NumberPicker wheels side by side with equal weight, for minutes, seconds and
 * tenths. setTime must run before any wheel moves, since onWheelChanged and setCurrentTime read
 * the lateinit cutTime. Each wheel change rebuilds a time from all three wheels, clamps it, writes
 * it back into the wheels and cutTime.start, and then tells the listener.
 */
package dev.audio.timeruler.timer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * The wheel time picker: minutes, seconds and tenths of [cutTime]'s time, kept between its lower bound
 * ([TimerSettingDialog.CutTime.end]) and [TimerSettingDialog.CutTime.endMax].
 */
class TimerTimePick @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface TimeSelectionListener {
        fun onTimeSelected(time: TimerSettingDialog.Time)
    }

    lateinit var cutTime: TimerSettingDialog.CutTime
        private set
    private var listener: TimeSelectionListener? = null
    private val minutes = NumberPicker(context).apply { maxValue = 999 }
    private val seconds = NumberPicker(context).apply { maxValue = 59 }
    private val tenths = NumberPicker(context).apply { maxValue = 9 }

    init {
        orientation = HORIZONTAL
        for (wheel in listOf(minutes, seconds, tenths)) {
            addView(wheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            wheel.setOnValueChangedListener { _, _, _ -> onWheelChanged() }
        }
    }

    fun setTime(cutTime: TimerSettingDialog.CutTime) {
        this.cutTime = cutTime
        setCurrentTime(cutTime.start)
    }

    fun setTimeSelectionListener(listener: TimeSelectionListener) {
        this.listener = listener
    }

    /** Shows [time] without telling the listener. */
    fun setCurrentTime(time: TimerSettingDialog.Time) {
        cutTime.start.millis = time.millis
        minutes.value = time.hours * 60 + time.minutes
        seconds.value = time.seconds
        tenths.value = time.tenths
    }

    private fun onWheelChanged() {
        // Example: wheels at 2, 30 and 5 give 150500 ms; with end 60000 and endMax 120000 that
        // clamps to 120000, which setCurrentTime then shows. The maxOf keeps the upper bound at
        // least the lower, so coerceIn does not throw when endMax is below end.
        val millis = (minutes.value * 60_000L + seconds.value * 1000L + tenths.value * 100L)
            .coerceIn(cutTime.end.millis, maxOf(cutTime.end.millis, cutTime.endMax.millis))
        val time = TimerSettingDialog.Time(millis)
        setCurrentTime(time)
        listener?.onTimeSelected(time)
    }
}
