/*
 * Returns the host view model's current editor component each time it is invoked.
 */
package dev.audio.timeruler.weight

class EditorViewGetter(private val host: EditorViewModelOwner) :
    () -> AudioCutEditorView.EditorComponent {
    override fun invoke(): AudioCutEditorView.EditorComponent {
        return host.viewModel.editorView
    }
}
