package app.ringtone

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.CoroutineScope

/** The device's songs reached the pick screen: keeps them, groups their folders and lists the current one sorted. */
class PickedSongsLoader(val viewModel: AudioPickViewModel, val songs: List<*>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val list = songs.filterIsInstance<Song>()
        AudioSyncUtil.pendingSongs.set(list)
        AudioPickDirectoriesCoroutine(viewModel, list, true).run()
        viewModel.sort()
    }
}
