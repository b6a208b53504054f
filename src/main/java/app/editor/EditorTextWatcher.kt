/*
 * Re-evaluates the submit button after every edit by passing the edited text to
 * FeedbackFragment.updateSubmitButton. The two other callbacks do nothing.
 */
package app.editor

import android.text.Editable
import android.text.TextWatcher

class EditorTextWatcher(
    val editor: FeedbackFragment,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // no-op
    }

    override fun afterTextChanged(s: Editable?) {
        FeedbackFragment.updateSubmitButton(editor, s)
    }
}
