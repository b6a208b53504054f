/*
 * Refreshes the submit button from the current feedback text whenever the observed adapter reports
 * a data change.
 */
package app.editor

import androidx.recyclerview.widget.RecyclerView

class EditorDataObserver(
    val editor: FeedbackFragment,
) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        FeedbackFragment.updateSubmitButton(editor, editor.binding!!.feedbackInput.text)
    }
}
