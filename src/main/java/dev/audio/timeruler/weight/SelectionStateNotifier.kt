/*
 * Recomputes, on every draw of the multi-track view, whether delete and split apply, and reports
 * each result to its optional listener.
 */
package dev.audio.timeruler.weight

class SelectionStateNotifier(
    private val editorView: MultiTrackBraveVelView
) : MultiBaseBraveVelView.DrawListener {
    override fun onDraw() {
        editorView.deleteButtonListener?.invoke(editorView.getSelectedFragment() != null)
        editorView.splitButtonListener?.let { l ->
            val selectedFragment = editorView.getSelectedFragment()
            // Split needs the cursor strictly inside the selected fragment and at least 100
            // timestamp units from each end; for a fragment from 1000 to 5000, a cursor at 1050
            // gives false.
            val selected = selectedFragment != null
                    && selectedFragment.startTimestamp < editorView.cursorValue
                    && editorView.cursorValue < selectedFragment.getEndTimestamp()
                    && (editorView.cursorValue.minus(selectedFragment.startTimestamp)
                    .let { it >= 100L })
                    && (selectedFragment.getEndTimestamp().minus(editorView.cursorValue)
                    .let { it >= 100L })
            l.invoke(selected)
        }
    }

}
