/*
 * Handles a click that either closes the cut-screen tips or moves them on to the next tip. Every
 * click first removes the two views held in the snapshot and pips references from the container.
 * If the view model reports the output format as unset, it also removes the tips background, turns
 * tips off, fires the tips-closed event and resets the view model flags. Otherwise it lays a
 * bitmap copy of the anchor view over the activity's decor view at the anchor's window position.
 * It then adds a CutPipsView bubble below that copy with its arrow aimed at the anchor. The
 * bubble's action is a CleanupClickListener that receives the new holders, so the next click can
 * remove these views.
 */
package app.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.m0_2
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.tips.CutPipsView
import event.TipsEvents
import kotlin.jvm.internal.Ref
import utils.DeviceUtils
import ui.AudioCutFragment

class CutTipsClickListener(
    val container: View,
    val snapshotRef: Ref.ObjectRef<View>,
    val pipsRef: Ref.ObjectRef<View>,
    val fragment: AudioCutFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val container = container
        val snapshotRef = snapshotRef
        val pipsRef = pipsRef
        (container as? FrameLayout)?.removeView(snapshotRef.element)
        (container as? FrameLayout)?.removeView(pipsRef.element)
        val viewModel = fragment.viewModel
        if (viewModel.isOutputFormatUnset()) {
            val tipBg = (container as? FrameLayout)?.findViewById<View>(R.id.tips_bg)
            if (tipBg != null) {
                (container as? FrameLayout)?.removeView(tipBg)
            }

            // binding is force-unwrapped, so this throws if the fragment's view binding has
            // already been cleared.
            fragment.binding!!.tipsView.setNeedShowTips(false)
            TipsEvents.onTipsClosed()
            viewModel.isActive = true
            viewModel.trimming = false
        } else {
            // Overlay a snapshot of the anchor on the decor view and show the tips bubble below it
            val windowLoc = IntArray(2)
            val anchor = fragment.binding!!.anchorView
            // windowLoc receives the anchor's left and top in window coordinates, as [x, y].
            anchor.getLocationInWindow(windowLoc)
            val decor = fragment.getActivity()?.window?.decorView
            if (decor != null) {
                // A value of -2 is WRAP_CONTENT, so the snapshot view takes the bitmap's own size.
                var lp = FrameLayout.LayoutParams(
                    -2, -2
                )
                val bit = fragment.captureView(anchor)
                val snapshotHolder = Ref.ObjectRef<View>()
                var snapshotView: View =
                    ImageView(fragment.requireContext()).apply { setImageBitmap(bit) }
                snapshotHolder.element = snapshotView
                (decor as? FrameLayout)?.addView(snapshotView, lp)
                val lp2 = snapshotHolder.element.layoutParams as FrameLayout.LayoutParams
                lp2.topMargin = windowLoc[1]
                // marginStart counts from the right edge in RTL, so the left offset is mirrored:
                // with a 1080 px screen, an anchor at x 900 and a 120 px bitmap, the start margin
                // is 1080 - 900 - 120 = 60.
                val x =
                    if (DeviceUtils.isRtl(decor.context)) {
                        val context = decor.context
                        var screenWidth =
                            if (context != null) (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).let { wm ->
                                DisplayMetrics().apply {
                                    wm.defaultDisplay.getMetrics(this)
                                }.widthPixels
                            } else 0
                        screenWidth - windowLoc[0] - bit.getWidth()
                    } else windowLoc[0]
                lp2.marginStart = x
                snapshotHolder.element.layoutParams = lp2
                val pipsHolder = Ref.ObjectRef<View>()
                val end = CutPipsView(
                    fragment.requireContext(),
                    fragment.getString(R.string.edit_tips_oop),
                    fragment.getString(R.string.known),
                    true,
                    false,
                    (m0_2.h(156).toFloat()).toInt()
                )
                pipsHolder.element = end
                // Measuring with UNSPECIFIED gives the bubble its natural size before layout,
                // which the margin calculations below read through measuredWidth.
                end.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED
                    ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                (decor as? FrameLayout)?.addView(end, FrameLayout.LayoutParams(-2, -2))
                val layoutParams = end.layoutParams as FrameLayout.LayoutParams
                val margin = m0_2.h(20)
                // The bubble's top sits one anchor height below the anchor's top, plus the extra
                // margin, so it starts just under the anchor.
                layoutParams.topMargin = anchor.measuredHeight + windowLoc[1] + margin
                val context2: Context? = fragment.requireContext()
                var screenWidth2 =
                    if (context2 != null) (context2.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE) as WindowManager).let { wm ->
                        DisplayMetrics().apply {
                            wm.defaultDisplay.getMetrics(this)
                        }.widthPixels
                    } else 0
                // The bubble is pinned toward the end side: for a 1080 px screen, a 600 px bubble
                // and a 40 px margin, the start margin is 440, leaving 40 px after its far edge.
                layoutParams.marginStart =
                    screenWidth2 - end.measuredWidth - margin
                end.layoutParams = layoutParams as ViewGroup.LayoutParams
                end.arrowTop.apply {
                    val lp4 = this.layoutParams as ConstraintLayout.LayoutParams
                    // The arrow's start margin is the bubble width, less half the arrow width,
                    // less half the anchor width. For example, 600 - 24/2 - 100/2 = 538.
                    lp4.marginStart =
                        end.measuredWidth - end.arrowTop.measuredWidth / 2 - fragment.binding!!.anchorView.width / 2
                    this.layoutParams = lp4 as ViewGroup.LayoutParams
                    // The new holders are passed on so that the next click removes exactly the
                    // snapshot and bubble that were added here.
                    end.setAction(CleanupClickListener(decor, pipsHolder, snapshotHolder, fragment))
                }
            }
        }
    }
}
