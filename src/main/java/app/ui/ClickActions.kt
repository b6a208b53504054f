/*
 * This listener reads the feedback screen's typed text and hands it, with the chosen photos and
 * reasons, to the fragment's listener. Every kind takes the same branch.
 */
package app.ui

import android.view.View
import app.editor.FeedbackFragment

/** Click actions of the feedback screen; kind 3 submits the feedback to the host. */
class ClickActions(private val target: Any, private val kind: Int) : View.OnClickListener {
    /**
     * The target must be a FeedbackFragment, or the cast throws on the click.
     */
    override fun onClick(v: View) {
        when (kind) {
            else -> {
                val fragment = target as FeedbackFragment
                // A null text becomes an empty string, so the send below always gets a string.
                val text = fragment.binding.feedbackInput.text?.toString().orEmpty()
                // The untrimmed text is kept on the fragment, while the listener gets it trimmed.
                fragment.content = text
                // The photos and reasons are copied into new lists. When no listener is set,
                // nothing is sent, but content is still updated.
                fragment.listener?.sendFeedback(
                    text.trim(),
                    ArrayList(fragment.adapter.photos),
                    ArrayList(fragment.config.reasons)
                )
            }
        }
    }
}
