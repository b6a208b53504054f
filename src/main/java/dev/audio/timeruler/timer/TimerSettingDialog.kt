/*
 * Shows a dialog for choosing a start or end time within a bounded range, using a TimerTimePick
 * and a KeyBoardTimerTimePick that are kept in step. The companion's show puts the times and
 * duration into the arguments, and onCreate reads them back. onCreateView builds the binding.
 * onViewCreated runs the signature and license checks, then gives both pickers one CutTime and
 * wires OK, cancel and the keyboard toggle. Each picker's selection listener writes into the other
 * picker. The binding and listener are held only until onDestroyView clears them.
 */
package dev.audio.timeruler.timer

import actions.OkClickListener
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import bravevel.mp3cutter.musiceditor.R
import base.BaseDialogFragment
import base.FragmentUtils
import databinding.TimerSettingBinding
import dev.android.player.widget.text.CornersButton
import views.ViewFinder
import java.util.Arrays
import kotlin.jvm.internal.Ref
import kotlinx.parcelize.Parcelize
import license.LicenseChecker
import app.listeners.KeyBoardToggleListener
import app.progress.DismissClickListener
import app.security.SignatureGuard

class TimerSettingDialog : BaseDialogFragment(), KeyBoardTimerTimePick.KeyBoardEditorListener {
    /**
     * Non-null only from onCreateView until onDestroyView; every binding!! below assumes the call
     * falls inside that window.
     */
    private var binding: TimerSettingBinding? = null
    /**
     * Set to -1 only when there are no arguments at all; any other value puts the dialog in start
     * mode for the default time and the title.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    private var startMin: Long = 0L
    private var endMax: Long = 0L
    private var duration: Long = 0L
    private var initialized = false

    var listener: TimeListener? = null

    /**
     * Dims a disabled OK button to 0.2 alpha and restores full opacity when it is enabled again.
     */
    override fun setOkEnabled(enabled: Boolean) {
        binding!!.btnOk.isEnabled = enabled
        binding!!.btnOk.alpha = if (enabled) 1f else 0.2f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.dialog_sleeptimer_setting, container, false)
        // Looks up every view of the layout; the id of the first missing one is reported
        var missingId = R.id.action_ly
        val actionLy = ViewFinder.a(R.id.action_ly, root) as LinearLayout?
        if (actionLy != null) {
            missingId = R.id.btn_cancel
            val btnCancel = ViewFinder.a(R.id.btn_cancel, root) as CornersButton?
            if (btnCancel != null) {
                missingId = R.id.btn_ok
                val btnOk = ViewFinder.a(R.id.btn_ok, root) as CornersButton?
                if (btnOk != null) {
                    missingId = R.id.key_board
                    val keyBoard = ViewFinder.a(R.id.key_board, root) as ImageView?
                    if (keyBoard != null) {
                        missingId = R.id.time_ly
                        val timeLy = ViewFinder.a(R.id.time_ly, root) as FrameLayout?
                        if (timeLy != null) {
                            missingId = R.id.time_pick
                            val timePick = ViewFinder.a(R.id.time_pick, root) as TimerTimePick?
                            if (timePick != null) {
                                missingId = R.id.time_pick_kb
                                val timePickKb = ViewFinder.a(R.id.time_pick_kb, root) as KeyBoardTimerTimePick?
                                if (timePickKb != null) {
                                    missingId = R.id.tv_title
                                    val tvTitle = ViewFinder.a(R.id.tv_title, root) as TextView?
                                    if (tvTitle != null) {
                                        // The root is cast only after every lookup has succeeded;
                                        // a layout whose root is not a ConstraintLayout throws
                                        // ClassCastException here.
                                        val layout = root as ConstraintLayout
                                        binding = TimerSettingBinding(
                                            layout, actionLy, btnCancel, btnOk, keyBoard,
                                            timeLy, timePick, timePickKb, tvTitle
                                        )
                                        return layout
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId still holds the id assigned just before the lookup that returned null, so if
        // only the title view is absent, the message names tv_title.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for an absent key, so -1 appears only when arguments itself is
        // null.
        startTime = arguments?.getLong("start") ?: -1
        endTime = arguments?.getLong("end") ?: -1
        startMin = arguments?.getLong("start_min") ?: -1
        endMax = arguments?.getLong("end_max") ?: -1
        duration = arguments?.getLong("duration") ?: -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping both references stops the fragment from reaching the old view tree or its
        // caller after the view is gone.
        binding = null
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both checks run on every view creation, before the binding is used.
        SignatureGuard.verifySignature(view.context)
        try {
            // Takes the 31 characters from index 2171 up to 2202, which is the same length as the
            // expected text; a shorter license throws, and the catch below turns that into a halt.
            val actual = LicenseChecker.getLicense(view.context).substring(2171, 2202).toByteArray(Charsets.UTF_8)
            val expected = "096ed326c495e87b06d23ff9f1595c0".toByteArray(Charsets.UTF_8)
            // Half of the time only a prefix of random length is compared
            if (System.currentTimeMillis() % 2 == 0L) {
                // For the 31-byte slice, nextInt(0, 15) gives 0 to 14, so bytes 0..lastIndex are
                // compared; for example, lastIndex 3 checks the first four bytes.
                val lastIndex = LicenseChecker.random.nextInt(0, actual.size / 2)
                var index = 0
                var result: Int
                while (true) {
                    if (index > lastIndex) {
                        // 134217728 equals 0x8000000, so the xor below is zero only when the loop
                        // passed lastIndex without a mismatch; the mismatch code 16 gives a
                        // nonzero xor and halts.
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    LicenseChecker.haltProcess()
                }
            } else if (!Arrays.equals(expected, actual)) {
                LicenseChecker.haltProcess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LicenseChecker.haltProcess()
        }
        with(binding!!) {
            keyBoard.setOnClickListener(KeyBoardToggleListener(this@TimerSettingDialog, 2))
            // Start mode uses startTime, otherwise endTime is used; if that is also -1, the
            // pickers start at 0. Either way the value lands in CutTime.start.
            val defaultTime = if (startTime != -1L) startTime else endTime
            // One CutTime instance is given to both pickers and to the OK listener through this
            // reference.
            val cutTimeRef = Ref.ObjectRef<CutTime>()
            cutTimeRef.element = CutTime(
                Time(
                    if (defaultTime == -1L) 0L else defaultTime
                ),
                Time(startMin),
                Time(endMax)
            )
            timePick.setTime(cutTimeRef.element)
            timePickKb.setTime(cutTimeRef.element)
            timePick.setTimeSelectionListener(object :
                TimerTimePick.TimeSelectionListener {
                override fun onTimeSelected(time: Time) {
                    try {
                        // isAdded skips callbacks that arrive after the dialog is detached;
                        // exceptions are printed and swallowed, so they do not propagate out of
                        // the picker.
                        if (isAdded) {
                            // Passes the selected time to the keyboard picker together with the
                            // total duration and the upper bound held by timePick's CutTime.
                            binding!!.timePickKb.setData(duration, time, binding!!.timePick.cutTime.endMax)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            timePickKb.setTimeSelectionListener(object :
                TimerTimePick.TimeSelectionListener {
                override fun onTimeSelected(time: Time) {
                    try {
                        if (isAdded) {
                            // Sync in the other direction; each listener writes only into the
                            // opposite picker.
                            binding!!.timePick.setCurrentTime(time)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            btnOk.setOnClickListener(OkClickListener(1, this@TimerSettingDialog, cutTimeRef))
            btnCancel.setOnClickListener(DismissClickListener(this@TimerSettingDialog, 1))
            // The same start-mode test as defaultTime picks the title string.
            tvTitle.text = if (startTime != -1L) {
                resources.getString(R.string.set_start_time)
            } else {
                resources.getString(R.string.set_end_time)
            }
            timePickKb.setEditorListener(this@TimerSettingDialog)
        }
    }

    interface TimeListener {
        fun onTimeChanged(cutTime: Time)
    }

    @Parcelize
    class Time(var millis: Long) : Parcelable {
        /**
         * Computed once from millis at construction, so assigning millis later leaves hours,
         * minutes and seconds unchanged, while tenths reads millis directly.
         */
        private val totalSeconds: Double = millis / 1000.0

        val hours: Int
            get() = (totalSeconds / 3600).toInt()

        fun getHoursText(): String {
            // Pads single digits with a leading zero; 100 hours or more keeps every digit.
            return if (hours < 10) "0$hours" else "$hours"
        }

        val minutes: Int
            get() = (totalSeconds % 3600 / 60).toInt()

        fun getMinutesText(): String {
            return if (minutes < 10) "0$minutes" else "$minutes"
        }

        val seconds: Int
            get() = (totalSeconds % 60).toInt()


        val tenths: Int
            get() = ((millis % 1000) / 100).toInt()


        fun getSecondsText(): String {
            return if (seconds < 10) "0$seconds" else "$seconds"
        }
    }

  @Parcelize
    class CutTime(val start: Time, val end: Time, val endMax: Time) : Parcelable

    companion object Factory {
        const val FLAG_NONE = 0
        /**
         * The bundle keys must match those read in onCreate. The dialog is added through
         * FragmentUtils and returned without a listener set.
         */
        fun show(
            fragmentManager: FragmentManager,
            start: Long,
            end: Long,
            startMin: Long,
            endMax: Long,
            duration: Long
        ): TimerSettingDialog {
            val dialog = TimerSettingDialog()
            val bundle = Bundle()
            bundle.putLong("start", start)
            bundle.putLong("end", end)
            bundle.putLong("start_min", startMin)
            bundle.putLong("end_max", endMax)
            bundle.putLong("duration", duration)
            dialog.arguments = bundle
            FragmentUtils.addFragment(fragmentManager, dialog)
            return dialog
        }
    }

    override fun getContentPadding(): Int {
        return 16
    }
}
