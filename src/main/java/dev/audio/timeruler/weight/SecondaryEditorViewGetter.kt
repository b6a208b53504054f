/*
 * Returns the host view model's current secondary editor component on every invocation, never
 * caching it.
 */
package dev.audio.timeruler.weight

class SecondaryEditorViewGetter(private val host: EditorViewModelOwner) :
    () -> AudioCutEditorView.SecondaryEditorComponent {
    override fun invoke(): AudioCutEditorView.SecondaryEditorComponent {
        return host.viewModel.secondaryEditorView
    }
}
