/*
 * Passes through only songs whose path is non-empty and starts with dirPath as text, so songs in
 * nested subfolders are kept too.
 */
package bravevel.mp3cutter.musiceditor.storage

import android.text.TextUtils
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetSongsByPathFilter(
    private val upstream: Flow<Song>,
    private val dirPath: String
) : Flow<Song> {
    override suspend fun collect(collector: FlowCollector<Song>) {
        upstream.collect { song ->
            if (!TextUtils.isEmpty(song.path) && song.path.startsWith(dirPath)) {
                collector.emit(song)
            }
        }
    }
}
