/*
 * Builds the folder list for the audio picker from a song list and stores it on the view model,
 * together with a default current folder. `run` returns early when a list is already cached
 * (unless `forceReload`) or when there are no songs. Otherwise songs are grouped by parent folder,
 * and each group becomes a `Directory` through the private mapper objects. A pseudo "all/audio"
 * entry is put first, and the real folders follow, newest first. The resulting list replaces
 * `viewModel.directories`, and `currentDirectory` is set only if it was still null.
 */
package app.ringtone

import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import java.io.File
import java.util.function.Function
import java.util.function.Predicate
import java.util.stream.Collectors

class AudioPickDirectoriesCoroutine(
    val viewModel: AudioPickViewModel,
    val songs: List<Song>,
    val forceReload: Boolean,
) {
    /**
     * Sorts newest first because the arguments are swapped: for updateTime values 5 and 9, compare
     * returns a positive number, so 9 comes before 5.
     */
    private class DirectoryUpdateTimeComparator : Comparator<Directory> {
        override fun compare(first: Directory, second: Directory): Int {
            return compareValues(second.updateTime, first.updateTime)
        }
    }
    fun run() {
        // A cached, non-empty list is kept unless `forceReload` is set, so repeated calls don't
        // rebuild it.
        if (!forceReload && !viewModel.directories.isNullOrEmpty()) {
            return
        }

        if (songs.isEmpty()) {
            return
        }

        // One directory per parent folder of the songs
        val directories = songs.stream()
            .collect(Collectors.groupingBy(Function<Song, String>(SongParentPathMapper)))
            .entries
            .stream()
            .map(Function<Map.Entry<String, List<Song>>, Directory>(EntryToDirectoryMapper))
            .filter(Predicate<Directory>(NonEmptyDirectoryFilter))
            .collect(Collectors.toList())

        // The pseudo entry is added only when at least one real folder exists, so with no folders
        // the stored list stays empty.
        if (directories.isNotEmpty()) {
            // Pseudo directory holding every song
            val allAudio = Directory()
            allAudio.name = AppContextHolder.application.getString(2131951726)
            allAudio.songCount = songs.size
            allAudio.path = "all/audio"
            // The newest `dateAdded` among all songs is used, so this entry can be compared in
            // time with the real folders.
            allAudio.updateTime = songs.maxByOrNull { it.dateAdded }?.dateAdded ?: 0L
            directories.add(0, allAudio)
        }
        // The first entry is set aside, the rest is sorted by newest song and put after it
        val sortedDirectories = if (directories.size > 1) {
            val first = directories[0]
            listOf(first) + directories.subList(1, directories.size).sortedWith(
                DirectoryUpdateTimeComparator()
            )
        } else {
            directories
        }

        // An existing selection is never overwritten here; only a first run picks index 0, which
        // is "all/audio" whenever the list is non-empty.
        if (sortedDirectories.isNotEmpty() && viewModel.currentDirectory == null) {
            viewModel.currentDirectory = sortedDirectories[0]
        }

        viewModel.directories = sortedDirectories
    }

    private object SongParentPathMapper : (Song) -> String {
        override fun invoke(song: Song): String {
            // The grouping key is the parent folder's path string, so songs in the same folder
            // share a key.
            return File(song.path).parent
        }
    }

    private object EntryToDirectoryMapper : (Map.Entry<String, List<Song>>) -> Directory {
        override fun invoke(entry: Map.Entry<String, List<Song>>): Directory {
            val path = entry.key
            val folderSongs = entry.value
            val folder = File(path)
            val directory = Directory()
            directory.name = folder.name
            directory.path = path
            // A folder's updateTime is its newest song's `dateAdded`, for example songs added at
            // 100 and 250 give 250.
            directory.updateTime = folderSongs.maxByOrNull { it.dateAdded }?.dateAdded ?: 0L
            directory.songCount = folderSongs.size
            return directory
        }
    }

    private object NonEmptyDirectoryFilter : (Directory) -> Boolean {
        override fun invoke(directory: Directory): Boolean {
            return directory.songCount > 0
        }
    }
}
