/*
 * Keeps an in-memory song queue exposed as a StateFlow. Alongside it, it tracks how many entries
 * share each path and the order in which each path first appeared. Every change publishes a new
 * list copy, so collectors receive a fresh value, and keeps playCounts and insertionOrder in step
 * with that list. clear and setSongs reset the order counter to 0.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SongQueueStore : AudioStore {

    // store the song in observable list
    private val songsFlow: MutableStateFlow<List<Song>> = MutableStateFlow(emptyList())
    private val songs: StateFlow<List<Song>> = songsFlow
    /**
     * Counts entries in the queue that share a path: addSong adds one and remove subtracts one.
     */
    private val playCounts = mutableMapOf<String, Int>()
    private val insertionOrder = mutableMapOf<String, Int>()
    private var nextOrder = 0

    override fun playCount(song: Song) = playCounts.getOrDefault(song.path, 0)

    override fun remove(song: Song) {
        val list = songsFlow.value.toMutableList()
        // Removes the last matching entry; for example, removing a from [a, b, a] gives [a, b] and
        // a's count drops from 2 to 1. The return exits remove when nothing matches.
        list.indexOfLast { it.path == song.path }
            .also { index ->
                if (index == -1) return
                list.removeAt( index )
                songsFlow.value = list

                val path =  song.path
                val counts = playCounts.getOrDefault(path, 0) - 1
                // At zero, both maps drop the path, so a later add gives it a new, higher order
                // number.
                if (counts <= 0) {
                    playCounts.remove(path)
                    insertionOrder.remove(path)
                } else {
                    playCounts[path] = counts
                }
            }
    }

    override fun clear() {
        songsFlow.value = emptyList()
        playCounts.clear()
        insertionOrder.clear()
        nextOrder = 0
    }

    override fun getSongs(): StateFlow<List<Song>> = songs

    /**
     * Keeps the first entry for each path in queue order; for example, [a, b, a] becomes [a, b].
     */
    override fun fetchDistinctSongs(): ArrayList<Song> {
        val list = songsFlow.value.distinctBy { it.path }
        val result = ArrayList<Song>()
        val seen = mutableSetOf<String>()

        for (song in songsFlow.value) {
            if (seen.add(song.path)) {
                result.add(song)
            }
        }
        return result
    }

    override fun addSong(song: Song) {
        val list = songsFlow.value.toMutableList()
        list.add( song )
        songsFlow.value = list

        val path =  song.path
        val counts = playCounts.getOrDefault(path, 0) + 1
        playCounts[path] = counts

        if (counts == 1) {
            // Only the first occurrence takes an order slot; for example, adding a, b, a assigns
            // a=0 and b=1.
            insertionOrder[path] = nextOrder++
        }
    }

    override fun setSongs(list: List<Song>) {
        // Rebuilds counts and order from scratch so they match only the new list.
        songsFlow.value = list
        playCounts.clear()
        insertionOrder.clear()
        nextOrder = 0
        for (song in list) {
            val path = song.path
            val counts = playCounts.getOrDefault(path, 0) + 1
            playCounts[path] = counts
            if (counts == 1) {
                insertionOrder[path] = nextOrder++
            }
        }
    }
}
