/*
 * Runnable that animates the progress dialog's title: each run writes the base text plus a suffix
 * chosen by the shared tick counter modulo 3, then increments the counter. It then posts a
 * DispatchRunnable that reschedules this runnable 500 ms later.
 */
package app.progress

import app.ui.util.isFragmentUnusable
import kotlin.jvm.internal.Ref
import strings.StringDecoder

class DotsAnimationRunnable(
    val dialog:ProgressDialogFragment,
    val tick: Ref.IntRef,
    val dec:String
):Runnable {
    override fun run() {

        // The loop ends here, and textShowing is cleared so the dialog can start the animation
        // again.
        if (dialog.isFragmentUnusable(dialog.binding)) {
            dialog.textShowing = false
            return
        }

        // Ticks 0, 1, 2, 3 select suffixes 0, 1, 2, 0, so the suffix cycles every three frames.
        val dots = when (tick.element % 3) {
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }

        dialog.binding!!.tvTitleText.text = "$dec$dots"
        tick.element +=1

        // Continue the animation
        dialog.binding!!.tvTitleText.post(
            DispatchRunnable(0, dialog, this)
        )
    }

}
