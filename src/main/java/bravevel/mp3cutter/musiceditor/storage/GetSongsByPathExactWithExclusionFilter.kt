/*
 * Passes a song downstream only when its parent directory equals dirPath exactly and, if
 * excludeDir is set, its path does not start with excludeDir.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathExactWithExclusionFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String,
    private val excludeDir: String?
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        upstream.collect { song ->
            if (song.path.isNotEmpty()) {
                val parent = File(song.path).parent
                if (parent == dirPath) {
                    // A null excludeDir turns exclusion off, and the prefix test is plain text, so
                    // any separator must already be in excludeDir.
                    if (excludeDir == null || !song.path.startsWith(excludeDir)) {
                        collector.emit(song)
                    }
                }
            }
        }
    }
}
