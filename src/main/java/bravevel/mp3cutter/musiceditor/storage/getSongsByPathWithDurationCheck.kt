package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/**
 * Filters songs by path, keeping only songs with a positive duration.
 */
suspend fun getSongsByPathWithDurationCheck(
    songs: List<Song>?,
    dirPath: String
): List<Song> {
    if (songs.isNullOrEmpty()) return emptyList()
    
    // If path is empty return empty
    if (dirPath.isEmpty()) return emptyList()
    
    // If path equals "all/audio" return all files with a duration
    if (dirPath == "all/audio") return songs.filter { it.duration > 0 }
    
    // Construct full path
    val fullPathWithSeparator = runCatching { File(dirPath).absolutePath + File.separator }.getOrNull()
        ?: return emptyList()
    
    // With "/sdcard/Music/", this keeps "/sdcard/Music/x/y.mp3" but not "/sdcard/Music2/z.mp3". A
    // relative dirPath resolves against the working directory.
    return GetSongsByPathWithDurationCheckFilter(songs.asFlow(), fullPathWithSeparator)
        .toList()
}
