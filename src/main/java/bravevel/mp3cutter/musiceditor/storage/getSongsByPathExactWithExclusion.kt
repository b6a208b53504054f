/*
 * Checks the inputs, resolves both directories to absolute paths, then collects the exact-parent
 * exclusion filter into a list.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/**
 * Gets songs whose parent directory exactly matches dirPath.
 * Excludes songs from excludeDir if provided.
 */
suspend fun getSongsByPathExactWithExclusion(
    songs: List<Song>?,
    dirPath: String,
    excludeDir: String?
): List<Song> {
    if (songs.isNullOrEmpty()) return emptyList()
    if (dirPath.isEmpty()) return emptyList()
    if (dirPath == "all/audio") return songs
    
    // No trailing separator is added here because the path is compared by equality with
    // File.parent; a failed resolution gives an empty list.
    val parentDirPath = runCatching { File(dirPath).absolutePath }.getOrNull() ?: return emptyList()
    
    // The added separator keeps "/m/x/" from matching "/m/xy/a.mp3", and a failed resolution
    // leaves exclusion off.
    val excludeDirPath = excludeDir?.let { runCatching { File(it).absolutePath + File.separator }.getOrNull() }
    
    return GetSongsByPathExactWithExclusionFilter(songs.asFlow(), parentDirPath, excludeDirPath)
        .toList()
}
