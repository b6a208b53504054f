package app.ringtone

import androidx.lifecycle.viewModelScope
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Load the streamed output list into the view model.
 *
 * Forwards the list to [ListUpdateCoroutine] from the view-model scope.
 *
 * @param outputViewModel the view model the work is launched from.
 */
internal class LoadListAction(
    private val outputViewModel: BaseAudioOutputViewModel,
) : (List<Song>) -> Unit {

    /**
     * Forward the loaded [list] to [ListUpdateCoroutine].
     */
    override fun invoke(list: List<Song>) {
        outputViewModel.viewModelScope.launch(Dispatchers.IO) {
            outputViewModel.ListUpdateCoroutine(list)
        }
    }
}
