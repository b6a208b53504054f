/*
 * Chooses an action from kind, casting the payload to the type that kind expects; a mismatched
 * payload throws ClassCastException. For 0 it aligns an AudioCutFragment's start and end markers
 * and labels with the range slider's handle centres by rewriting each view's ConstraintLayout top
 * margin. Each view is first centred on its handle's y. Start views are then pushed down by
 * m0_2.h(4) and end views pulled up by the same amount.
 */
package app.ui

import androidx.constraintlayout.widget.ConstraintLayout
import databinding.CutFragmentBinding
import com.inmobi.media.S9
import ui.AudioCutFragment

class LayoutRunnable(
    val payload: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val x = payload as AudioCutFragment
                // Skips the alignment when the fragment is not attached.
                if (!x.isAdded) return
                val tag = AudioCutFragment.tag

                // Align the start marker with the start handler
                val startMarker = (x.binding!! as CutFragmentBinding).startMarker
                val startMarkerParams = startMarker.layoutParams as ConstraintLayout.LayoutParams
                val startY = (x.binding!! as CutFragmentBinding).rangeSlider.startHandlerYCenter
                // Example: startHandlerYCenter 100 and marker height 20 give a top of 90, which
                // puts the marker's centre on the handle before the offset is added.
                val startMarkerTop =
                    (startY - (x.binding!! as CutFragmentBinding).startMarker.height / 2.0f).toInt()
                // Adding here moves the start marker below its centred spot; the end marker below
                // subtracts the same amount instead.
                startMarkerParams.topMargin = com.android.billingclient.api.m0_2.h(4) + startMarkerTop
                // Reassigning layoutParams makes the view request a new layout, so the changed
                // margin takes effect.
                startMarker.layoutParams = startMarkerParams

                // Align the end marker with the end handler
                val endMarker = (x.binding!! as CutFragmentBinding).endMarker
                val endMarkerParams = endMarker.layoutParams as ConstraintLayout.LayoutParams
                val endY = (x.binding!! as CutFragmentBinding).rangeSlider.endHandlerYCenter
                // toInt truncates toward zero, so a positive fractional top such as 90.5 becomes
                // 90.
                endMarkerParams.topMargin =
                    (endY - (x.binding!! as CutFragmentBinding).endMarker.height / 2.0f).toInt() -
                        com.android.billingclient.api.m0_2.h(4)
                endMarker.layoutParams = endMarkerParams

                // Align the start label with the start handler
                val startLabel = (x.binding!! as CutFragmentBinding).startLabel
                val startLabelParams = startLabel.layoutParams as ConstraintLayout.LayoutParams
                val startLabelY = (x.binding!! as CutFragmentBinding).rangeSlider.startHandlerYCenter
                val startLabelTop =
                    (startLabelY - (x.binding!! as CutFragmentBinding).startLabel.height / 2.0f).toInt()
                startLabelParams.topMargin = com.android.billingclient.api.m0_2.h(4) + startLabelTop
                startLabel.layoutParams = startLabelParams

                // Align the end label with the end handler
                val endLabel = (x.binding!! as CutFragmentBinding).endLabel
                val endLabelParams = endLabel.layoutParams as ConstraintLayout.LayoutParams
                val endLabelY = (x.binding!! as CutFragmentBinding).rangeSlider.endHandlerYCenter
                endLabelParams.topMargin =
                    (endLabelY - (x.binding!! as CutFragmentBinding).endLabel.height / 2.0f).toInt() -
                        com.android.billingclient.api.m0_2.h(4)
                endLabel.layoutParams = endLabelParams
            }

            1 -> (payload as com.applovin.exoplayer2.ui.d_2).a()
            else -> S9.a(payload as S9)
        }
    }
}
