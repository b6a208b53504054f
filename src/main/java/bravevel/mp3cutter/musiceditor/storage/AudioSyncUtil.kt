/*
 * Keeps the device's audio list. sync queries the media store newest first, keeps the rows whose
 * songs exist, stores the result in pendingSongs and posts it to the LiveData behind all the alias
 * getters, with syncState true around the query. The rest are stateless helpers: extension filters
 * by type, a folder filter, and single-song lookups by path or uri that reuse SongCursorReader.
 */
package bravevel.mp3cutter.musiceditor.storage

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.FileUtils
import dev.android.player.framework.data.model.Song
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/** The device's audio list, read from the media store by [sync]. */
object AudioSyncUtil {

    /**
     * NONE accepts every song; PICK and MERGE both apply the same extension check in
     * isSongAccepted.
     */
    enum class AudioFilterType { NONE, PICK, MERGE }

    private val songs = MutableLiveData<List<Song>>()
    private val syncing = MutableLiveData(false)

    /** The last synced list. */
    val pendingSongs = AtomicReference<List<Song>?>()

    /**
     * All five getters return the same LiveData, so an observer of any of them sees every sync.
     */
    val audioList: LiveData<List<Song>> get() = songs
    val audiosLiveData: LiveData<List<Song>> get() = songs
    val songsLiveData: LiveData<List<Song>> get() = songs
    val syncedAudios: LiveData<List<Song>> get() = songs
    val syncedSongs: LiveData<List<Song>> get() = songs

    /** true while a sync runs. */
    val syncState: LiveData<Boolean> get() = syncing

    /**
     * Runs the query on the calling thread; postValue lets it publish from a worker thread.
     */
    fun sync(context: Context) {
        syncing.postValue(true)
        val list = ArrayList<Song>()
        try {
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val song = SongCursorReader.read(cursor)
                    if (song.exists()) list.add(song)
                }
            }
        } catch (e: Exception) {
            // A failing query is only logged, and the rows read before the failure are still
            // published below.
            e.printStackTrace()
        }
        // pendingSongs is set before the post, so a reader of it can see the new list before
        // LiveData observers do.
        pendingSongs.set(list)
        songs.postValue(list)
        syncing.postValue(false)
    }

    fun refresh(context: Context) {
        // Hands the reload to AudioSyncService's controller instead of querying here.
        AudioSyncService.controller.start(context)
    }

    fun isSongAccepted(type: AudioFilterType, song: Song): Boolean = when (type) {
        AudioFilterType.NONE -> true
        // Compares the lowercased text after the last dot, so "/a/Song.MP3" gives "mp3"; a path
        // with no dot gives an empty extension.
        AudioFilterType.PICK, AudioFilterType.MERGE ->
            FileUtils.supportedExtensions.contains(song.path.substringAfterLast('.', "").lowercase())
    }

    fun matchesFilter(type: AudioFilterType, song: Song): Boolean = isSongAccepted(type, song)

    fun filter(songs: List<Song>, type: AudioFilterType): List<Song> = songs.filter { isSongAccepted(type, it) }
    fun filterSongs(songs: List<Song>, type: AudioFilterType): List<Song> = filter(songs, type)
    fun filterSongsByType(songs: List<Song>, type: AudioFilterType): List<Song> = filter(songs, type)
    fun filterAudios(songs: List<Song>, type: AudioFilterType): List<Song> = filter(songs, type)

    /** Filters by type, newest first. */
    fun sort(songs: List<Song>, type: AudioFilterType): List<Song> =
        filter(songs, type).sortedByDescending { it.dateAdded }

    /** The songs whose folder path contains [keyword]. */
    fun filterByPath(songs: List<Song>, keyword: String): List<Song> =
        songs.filter { (File(it.path).parent + File.separator).contains(keyword) }

    fun loadSongFromPath(context: Context, path: String?): Song? {
        // A null or empty path returns null without a query; unlike loadSongFromUri, query
        // exceptions are not caught here.
        if (path.isNullOrEmpty()) return null
        return context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.Audio.Media.DATA + "=?", arrayOf(path), null
        )?.use { cursor -> if (cursor.moveToFirst()) SongCursorReader.read(cursor) else null }
    }

    fun loadSongFromUri(context: Context, uri: Uri): Song? =
        try {
            // Only the first row is read, and a song whose path came back empty because DATA was
            // missing or null counts as not found.
            context.contentResolver.query(uri, null, null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) SongCursorReader.read(cursor) else null }
                ?.takeIf { it.path.isNotEmpty() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
