package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/**
 * Gets songs by path with exclusion filter.
 * Uses "all/audio" to indicate all songs, from which only excludeDir is filtered out.
 */
suspend fun getSongsByPathWithExclusion(
    songs: List<Song>?,
    dirPath: String,
    excludeDir: String?
): List<Song> {
    if (songs.isNullOrEmpty()) return emptyList()
    
    // If path is empty return empty
    if (dirPath.isEmpty()) return emptyList()
    
    // If path equals "all/audio" return all files except excluded ones
    return if (dirPath == "all/audio") {
        // With no exclusion, the original list is returned as is, including songs with empty
        // paths.
        val excludeDirPath = excludeDir ?: return songs
        // If the exclude path cannot be resolved, every song is kept.
        val fullPathFirstDir = runCatching { File(excludeDirPath).absolutePath + File.separator }.getOrNull()
            ?: return songs
        GetSongsByPathWithExclusionFilter(songs.asFlow(), fullPathFirstDir)
            .toList()
    } else {
        // If dirPath cannot be resolved, the result is empty instead of everything.
        val fullPathSecondDir = runCatching { File(dirPath).absolutePath + File.separator }.getOrNull()
            ?: return emptyList()
        // A null or unresolvable excludeDir becomes null, which turns off exclusion in the filter.
        val fullPathFirstDir = excludeDir?.let { runCatching { File(it).absolutePath + File.separator }.getOrNull() }
        GetSongsByPathWithExclusionSecondFilter(songs.asFlow(), fullPathSecondDir, fullPathFirstDir)
            .toList()
    }
}
