/*
 * Keeps songs whose path starts with dirPath but not with the optional excludeDir, so one subtree
 * can be cut out of a recursive folder listing.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathWithExclusionSecondFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String,
    private val excludeDir: String?
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        upstream.collect { song ->
            if (song.path.isNotEmpty()) {
                if (song.path.startsWith(dirPath)) {
                    // For example, dirPath "/m/" with excludeDir "/m/x/" keeps "/m/a.mp3" but
                    // drops "/m/x/b.mp3".
                    if (excludeDir == null || !song.path.startsWith(excludeDir)) {
                        collector.emit(song)
                    }
                }
            }
        }
    }
}
