/*
 * Dispatches a click by kind. Kind 0 logs and calls a ContactPermissionManualAdapter's
 * onOpenSettings, kind 1 toggles a FAQFoldView so that at most one sibling stays open, and any
 * other kind swaps a RateDialogFragment rating between 5 and 4.
 */
package app.ui2

import android.view.View
import android.view.ViewGroup
import androidx.core.view.iterator
import app.ui.util.Analytics
import bravevel.mp3cutter.musiceditor.view.FAQFoldView
import rate.RateDialogFragment
import strings.StringDecoder

class FaqClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (this.kind) {
            0 -> ((this.target as ContactPermissionManualAdapter)).let { target ->
                Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                target.onOpenSettings?.invoke()
            }
            1 -> ((this.target as FAQFoldView)).let { target ->
                if (target.folded) {
                    // Casting the parent throws if the view is detached or its parent is not a
                    // ViewGroup.
                    val parent = target.getParent() as ViewGroup
                    val iterator = parent.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        // Every open FAQFoldView sibling is folded. The target itself still reads
                        // as folded here, so the loop skips it.
                        if (item is FAQFoldView && !item.folded) {
                            item.fold()
                            item.updateFolded(true)
                        }
                    }
                    target.updateContent(false)
                    target.updateIndicator(false)
                } else {
                    target.fold()
                }
                // Reports the target's folded state as it stands after the branch above, together
                // with its key.
                target.onFoldChanged?.invoke(target.key, target.folded)
            }
            else -> ((this.target as RateDialogFragment)).let { target ->
                if (target.rating == 5) {
                    target.setRating(4)
                } else {
                    target.setRating(5)
                }
            }
        }
    }
}
