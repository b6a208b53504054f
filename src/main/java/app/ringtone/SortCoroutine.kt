/*
 * Sorts the view model's outputs and puts them into a copy of the current UiState, or of a default
 * UiState when there is none, then passes them to onOutputsSorted.
 */
package app.ringtone

class SortCoroutine(val viewModel: RingtoneOutputsViewModel) {
    suspend fun run() {
        val outputs = viewModel.outputs
        val sorted = viewModel.sortOutputs(outputs)
        val current = viewModel.uiState.value ?: RingtoneOutputsViewModel.UiState()
        val updated = current.copy(sorted)
        viewModel.uiState.value = updated
        viewModel.onOutputsSorted(sorted)
    }
}
