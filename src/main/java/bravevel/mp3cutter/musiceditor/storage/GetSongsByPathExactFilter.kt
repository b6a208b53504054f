/*
 * Re-emits, in upstream order, only songs whose direct parent directory equals dirPath, so songs
 * in subfolders are dropped.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathExactFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        upstream.collect { song ->
            if (song.path.isNotEmpty()) {
                val parent = File(song.path).parent
                // This is plain string equality, so "/m/a.mp3" has parent "/m" and a dirPath of
                // "/m/" would match nothing.
                if (parent == dirPath) {
                    collector.emit(song)
                }
            }
        }
    }
}
