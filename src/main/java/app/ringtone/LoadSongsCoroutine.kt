package app.ringtone

import dev.android.player.framework.data.model.Song

/** Searches again in the device audio list that was just loaded. */
class LoadSongsCoroutine(val audios: List<Song>?, val viewModel: SearchViewModel, val keyword: String) {
    fun run() {
        viewModel.searchFromTargetPath(viewModel.query.value.orEmpty())
    }
}
