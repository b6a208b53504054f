/*
 * Loads the song at sourcePath on the IO dispatcher; on success it stores it as inputSong, starts
 * the cut activity or marks a pending cut, updates flags and UI state, posts a saveResult state
 * and logs a cut-mode event, while a null result starts the failure task and logs status code 1.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import bravevel.mp3cutter.musiceditor.activity.AudioCutActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import base.BaseViewModel
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import strings.StringDecoder
import app.ui.util.Analytics

/**
 * Loads the song on the IO dispatcher and updates the cut screen's state with the result.
 */
suspend fun loadSongCoroutine(viewModel: AudioCutViewModel, contextRef: AudioCutViewModel.EditorHandler?) {
    val application = AppContextHolder.application
    // A null song selects the failure branch below.
    val song = withContext(Dispatchers.IO) { AudioSyncUtil.loadSongFromPath(application, viewModel.sourcePath) }
    if (song != null) {
        viewModel.inputSong = song
        if (!viewModel.isForeground) {
            // contextRef must be non-null whenever the view model is not in the foreground, since
            // the !! throws otherwise.
            val ref = contextRef!!.contextRef
            if (ref != null) {
                val ctx = ref.get()
                // If the reference yields no context, no activity starts and isFirstLoad is left
                // unchanged.
                if (ctx != null) {
                    viewModel.isFirstLoad = true
                    AudioCutActivity.AudioCutLauncher.start(
                        ctx,
                        viewModel.inputSong,
                        viewModel.outputFormat,
                        true
                    )
                }
            }
        } else {
            viewModel.pendingCut = true
        }
        // These flags are set after either branch, so updateUiState sees them.
        viewModel.isExportMode = false
        viewModel.isCancelling = true
        viewModel.isSaving = true
        viewModel.updateUiState()
        viewModel.postState(
            BaseViewModel.StateEvent<AudioCutViewModel.UiState>(
                AudioCutViewModel.UiState(
                    saveResult = true
                ),
                11
            )
        )
        var ev = ""
        // A cutMode outside 0 to 2 leaves ev at its initial value.
        when (viewModel.cutMode) {
            0 -> ev = StringDecoder.decode("", "")
            1 -> ev = StringDecoder.decode("", "")
            2 -> ev = StringDecoder.decode("", "")
        }
        Analytics.logEvent(StringDecoder.decode("", ""), ev)
    } else {
        viewModel.launchTask(AudioCutViewModel.loadFailure(1))
        viewModel.isSaving = false
        viewModel.isExportMode = false
        viewModel.isCancelling = true
        viewModel.updateUiState()
        AudioCutViewModel.logStatusCode(1)
    }
}
