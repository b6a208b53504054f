/*
 * Handles a view click according to an integer kind. Kind 0 adds a new piece to the audio cut
 * editor at the playhead, and any other kind forwards the click to a settings item's callback. For
 * kind 0 the steps run in this order: deselect all pieces, build a piece starting at the current
 * time, clamp its end, append it, redraw, save the pieces and position through AccessGate, scroll
 * the editor, then mark the fragment's view model as edited and log an event.
 */
package app.ui

import strings.StringDecoder
import databinding.CutFragmentBinding
import gate.AccessGate
import app.ui.util.Analytics
import bravevel.mp3cutter.musiceditor.view.SettingsCommonItemView
import dev.audio.timeruler.weight.AudioCutEditorView
import ui.AudioCutFragment

/**
 * target must be an AudioCutFragment when kind is 0 and a SettingsCommonItemView otherwise. The
 * casts in onClick throw on a mismatch.
 */
class ClickHandler(
    val target: Any,
    val kind: Int // 0 = add a piece in the cut editor, otherwise settings item click
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (kind) {
            0 -> {
                val fragment = target as AudioCutFragment
                val binding = fragment.binding!!
                val editor = (binding as CutFragmentBinding).cutEditorView
                val vm = editor.viewModel
                if (vm != null) {
                    vm.beforeAddPiece()
                    val fragments = vm.pieces
                    if (fragments != null) {
                        for (f in fragments) {
                            // Clear each piece's selection flag
                            if (f != null) f.selected = false
                        }
                    }
                    val frags = vm.pieces
                    if (frags != null) {
                        // Create new piece
                        val newFrag = AudioCutEditorView.Piece(vm, true, vm.pieces?.size ?: 0, 2)
                        // Calculate new piece end time
                        val endTime = newFrag.owner?.let { ed ->
                            val startTime = ed.currentTime() + 6000L
                            // The end defaults to six seconds after the playhead, capped at the
                            // editor duration. For example, a playhead at 58000 with a duration of
                            // 60000 gives 60000.
                            if (startTime > ed.duration) ed.duration else startTime
                        } ?: 0L
                        val ref = endTime
                        val playheadTime = newFrag.owner?.currentTime() ?: 0L
                        // Stop before the next piece that starts in between
                        var adjusted = ref
                        // Takes the first piece in allPieces order that starts after the playhead
                        // but before the proposed end, and pulls the end back to that start. For
                        // example, a playhead at 1000, a proposed end of 7000 and a piece starting
                        // at 4000 give an end of 4000.
                        for (f in vm.allPieces()) {
                            if (f != null && f.startTime > playheadTime && ref > f.startTime) {
                                adjusted = f.startTime
                                break
                            }
                        }
                        val startTime2 = newFrag.owner?.currentTime() ?: 0L
                        val endFinal = adjusted
                        // Limit start time to >= 0
                        val startFixed = if (startTime2 < 0L) 0L else startTime2
                        newFrag.updateStart(startFixed)
                        val durationBound = newFrag.maxEnd()
                        // Limit end to the piece's bound if exceeded
                        val endFixed = if (endFinal > durationBound) durationBound else endFinal
                        newFrag.updateEnd(endFixed)
                        // The piece is appended only when the pieces list is non-null. The redraw
                        // and save below still run either way.
                        frags.add(newFrag)
                    }
                    // Update editor UI
                    vm.view?.invalidate()
                    AccessGate.savePieces(vm.pieces)
                    AccessGate.updatePosition(vm.positionOf(vm.currentTime()), 0L)
                }
                // Scrolling runs even when the editor has no view model, passing the current
                // scroll offset as the second argument.
                val oldS = editor.scrollOffset
                editor.scrollTo(editor.scrollTarget, oldS)
                // Mark edit mode
                val j = fragment.viewModel ?: throw kotlin.UninitializedPropertyAccessException(
                    StringDecoder.decode("", "")
                )
                // If the fragment's view model is null, UninitializedPropertyAccessException is
                // thrown before edited is set and before the event is logged.
                j.edited = true
                Analytics.logEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            else -> {
                val view = target as SettingsCommonItemView
                // The callback, if set, receives the view and its current itemValue.
                view.onItemClick?.invoke(view, view.itemValue)
            }
        }
    }
}
