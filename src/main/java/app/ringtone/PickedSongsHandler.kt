/*
 * Takes a picked-songs result that arrives as Any?. A non-empty list starts PickedSongsLoader in
 * the view model's coroutine scope, and an empty list posts an empty SongQuery with event code 11.
 */
package app.ringtone

import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import kotlinx.coroutines.launch
import base.BaseViewModel
import app.query.SongQuery

class PickedSongsHandler(val viewModel: AudioPickViewModel) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // The cast throws if the value is null or is not a List.
        val songs = value as List<*>
        if (songs.isNotEmpty()) {
            viewModel.viewModelScope.launch(
                block = PickedSongsLoader(viewModel, songs)
            )
        } else {
            viewModel.updateState(
                BaseViewModel.StateEvent(
                    SongQuery(songs = emptyList()),
                    11,
                )
            )
        }
    }
}
