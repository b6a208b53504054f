/*
 * Chooses the songs shown for the picker's current folder and switches to the root folder when
 * that folder has none left. When the current folder is not "all/audio", songs are limited to that
 * folder's direct children, and then passed through `AudioSyncUtil.isSongAccepted`. The filter
 * type depends on multi-select mode. The method may update `viewModel.rootDirectory` and
 * `viewModel.currentDirectory` as a side effect.
 */
package app.ringtone

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil.AudioFilterType
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import dev.android.player.framework.data.model.Song
import java.io.File

internal class TargetSongsCoroutine(private val viewModel: AudioPickViewModel, private val songs: List<Song>) {
    fun run(): List<Song> {
        if (songs.isEmpty()) {
            return emptyList()
        }
        // Multi-select uses the NONE filter type, and single pick uses PICK.
        val type = if (viewModel.multiSelect) {
            AudioFilterType.NONE
        } else {
            AudioFilterType.PICK
        }
        val filtered = songs.filter { song ->
            if (viewModel.currentDirectory != null) {
                val path = viewModel.currentDirectory?.path
                // A song whose path has no parent makes the comparison non-true, so it is
                // excluded.
                if ("all/audio" != path && File(song.path).parent?.equals(viewModel.currentDirectory?.path) != true) {
                    return@filter false
                }
            }
            AudioSyncUtil.isSongAccepted(type, song)
        }
        var allSongs = filtered
        // The selected folder has no matching songs: fall back to the default directory
        if (allSongs.isEmpty()) {
            val currentDirectory = viewModel.currentDirectory
            if (currentDirectory != null) {
                val path2 = currentDirectory.path
                if (path2 != "all/audio") {
                    allSongs = AudioSyncUtil.filterSongs(songs, type)
                    val defaultDirectory = viewModel.rootDirectory
                    defaultDirectory.songCount = allSongs.size
                    defaultDirectory.updateTime = allSongs.maxByOrNull { it.dateAdded }?.dateAdded ?: 0L
                    viewModel.currentDirectory = defaultDirectory
                }
            }
        }
        return allSongs
    }
}
