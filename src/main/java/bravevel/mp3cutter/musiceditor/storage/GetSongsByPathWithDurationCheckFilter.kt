/*
 * Forwards only songs with a positive duration and a non-empty path that starts with dirPath,
 * giving a recursive folder match.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathWithDurationCheckFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        upstream.collect { song ->
            if (song.duration > 0 && song.path.isNotEmpty() && song.path.startsWith(dirPath)) {
                collector.emit(song)
            }
        }
    }
}
