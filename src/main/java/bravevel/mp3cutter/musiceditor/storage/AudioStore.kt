/*
 * Implementations supply the seven primitive members, and every other member is a default that
 * forwards to one of them. Both Provider factories return SongQueueStore whatever their arguments,
 * so every screen that gets its store there shares one queue.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.StateFlow

/** The queue of songs picked in a pick screen. */
interface AudioStore {
    fun playCount(song: Song): Int
    fun remove(song: Song)
    fun clear()
    fun getSongs(): StateFlow<List<Song>>
    fun fetchDistinctSongs(): ArrayList<Song>
    fun addSong(song: Song)
    fun setSongs(list: List<Song>)

    fun songsFlow(): StateFlow<List<Song>> = getSongs()
    fun selectedSongs(): StateFlow<List<Song>> = getSongs()
    val songListState: StateFlow<List<Song>> get() = getSongs()
    fun restoreSongs(list: List<Song>) = setSongs(list)
    fun selectSong(song: Song) = addSong(song)
    fun updateSelection(song: Song) = addSong(song)

    /**
     * Any play count above zero removes the song, and zero adds it.
     */
    fun toggle(song: Song) {
        if (playCount(song) > 0) remove(song) else addSong(song)
    }

    /** 1-based number of the song in the selection, 0 when not selected. */
    fun orderOf(song: Song): Int = fetchDistinctSongs().indexOfFirst { it.path == song.path } + 1
    /**
     * Matches by path in fetchDistinctSongs: for [a, b, c] and b, indexOfFirst gives 1, so 2; a
     * miss gives -1 + 1 = 0.
     */
    fun selectionNumber(song: Song): Int = orderOf(song)

    object Provider {
        fun create(action: String, showHints: Boolean): AudioStore = SongQueueStore
        fun read(action: String, multiSelect: Boolean): AudioStore = SongQueueStore
    }
}
