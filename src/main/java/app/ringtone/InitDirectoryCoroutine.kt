package app.ringtone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initializes the directory data of the view model.
 */
class InitDirectoryCoroutine(
    private val viewModel: AudioCutViewModelBase,
) {

    /**
     * Switches to [Dispatchers.IO] and falls back to the default directory
     * when none has been set yet.
     */
    suspend fun initDirectoryData() = withContext(Dispatchers.IO) {
        if (viewModel.currentDirectory == null) {
            viewModel.currentDirectory = viewModel.defaultDirectory
        }
    }
}
