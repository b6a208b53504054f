package app.ringtone

class SortCoroutine(val viewModel: RingtoneOutputsViewModel) {
    suspend fun run() {
        val outputs = viewModel.outputs
        val sorted = viewModel.sortOutputs(outputs)
        val current = viewModel.uiState.d() ?: RingtoneOutputsViewModel.UiState(0)
        val updated = current.copy(sorted)
        viewModel.uiState.k(updated)
        viewModel.onOutputsSorted(sorted)
    }
}
