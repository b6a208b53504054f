/*
 * Emits every song with a non-empty path that does not start with dirPath, inverting the prefix
 * filter so that dirPath names the folder to leave out.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathWithExclusionFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        // Songs with empty paths are dropped rather than kept.
        upstream.collect { song ->
            if (song.path.isNotEmpty()) {
                // Exclude items that start with the directory path
                if (!song.path.startsWith(dirPath)) {
                    collector.emit(song)
                }
            }
        }
    }
}
