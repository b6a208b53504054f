package bravevel.mp3cutter.musiceditor.viewmodel

import base.BaseViewModel

/**
 * Body of AudioCutViewModel's initData coroutine: starts a task that posts the default UI state.
 */
fun initDataCoroutine(viewModel: AudioCutViewModel) {
    viewModel.launchTask {
        viewModel.postState(
            BaseViewModel.StateEvent<AudioCutViewModel.UiState>(
                AudioCutViewModel.UiState(),
                11
            )
        )
    }
}
