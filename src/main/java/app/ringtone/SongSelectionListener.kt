/*
 * Receives the song dialog's result and forwards it to the caller's callback. It then copies the
 * player position saved for the dialog's song path onto the returned song's path. Finally it
 * re-sends the row index as the playing item with event code 11.
 */
package app.ringtone

import base.BaseViewModel
import dev.android.player.framework.data.model.Song
import edit.SongEditor
import player.AppConfig
import state.AudioUiState
import state.PlayingItem

class SongSelectionListener(val callback: (Boolean, Song) -> Unit, val playerViewModel: BasePlayerViewModel, val index: Int) : SongEditor.Callback {
    override fun onResult(isLiked: Boolean, song: Song) {
        callback.invoke(isLiked, song)
        val path = playerViewModel.currentPath
        if (path != null) {
            val newIndex = AppConfig.getPosition(path)
            val songPath = song.path
            if (songPath != null) {
                AppConfig.positions[songPath] = newIndex
            }
        }
        val state = AudioUiState(playingItem = PlayingItem(index, null))
        playerViewModel.sendEvent(BaseViewModel.StateEvent(state, 11))
    }
}
