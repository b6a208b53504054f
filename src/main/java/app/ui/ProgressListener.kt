/*
 * Takes a progress fraction, scales it by 100 and pushes it to the fragment's progress dialog.
 * While the dialog is visible, each whole multiple of 20 percent is logged to analytics. When the
 * binding is usable, the truncated percent is stored on the dialog, shown on its progress bar and
 * written as text. If text is not showing, the title is also reset from a string resource.
 */
package app.ui

import appcontext.AppContextHolder
import strings.StringDecoder
import app.ui.util.AnalyticsTracker
import app.ui.util.isFragmentUnusable

class ProgressListener(
    private val fragment: AudioTracksFragment
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Throws ClassCastException if the argument is not a Number.
        val progress = (p1 as Number).toFloat()
        // Does nothing when the fragment has no dialog.
        val dlg = fragment.progressDialog ?: return
        // Report the progress at every 20 percent step
        if (dlg.isVisible) {
            val percent = (100 * progress).toInt()
            // Example: progress 0.4 gives 40 and is logged, while 0.41 gives 41 and is skipped; a
            // repeated value at the same step logs again.
            if (percent % 20 == 0) {
                AnalyticsTracker.getInstance(AppContextHolder.context)
                    .log(StringDecoder.decode("", "") + percent + "%")
            }
        }

        val percentage = progress * 100

        if (!dlg.isFragmentUnusable(dlg.binding)) {
            val p = percentage.toInt()
            dlg.percentage = p
            if (dlg.textShowing) {
                dlg.binding!!.percent.text = "$p%"
            } else if (!dlg.isFragmentUnusable(dlg.binding)) {
                if (dlg.textShowing) {
                    dlg.binding!!.percent.text = "$p%"
                } else {
                    val title = dlg.requireContext().getString(2131952197)
                    // When the title contains '(', only the text before it is shown; for example
                    // "Saving (x)" becomes "Saving ".
                    val index = title.indexOf('(')
                    if (index != -1) {
                        dlg.binding!!.title.text = title.substring(0, index)
                        dlg.binding!!.subtitle.text = StringDecoder.decode("", "")
                        dlg.binding!!.percent.text = "$p%"
                        dlg.binding!!.detail.text = StringDecoder.decode("", "")
                    } else {
                        dlg.binding!!.title.text = title
                        dlg.binding!!.subtitle.text = StringDecoder.decode("", "")
                        dlg.binding!!.percent.text = "${p}%"
                        dlg.binding!!.detail.text = StringDecoder.decode("", "")
                    }
                }
            }
            // The bar gets the same truncated percent whichever text branch ran.
            dlg.binding!!.progressBar.progress = p
        }
    }
}
