package player

import appcontext.AppContextHolder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import java.io.File

/**
 * The in-list preview player: one ExoPlayer that plays one song at a time, remembers where each
 * song was left and tells its listeners. (Written by helper B with the members the view models
 * use; the player holder's owner completes it.)
 */
object AppConfig {
    private var exoPlayer: ExoPlayer? = null
    private val listeners = LinkedHashSet<Player.Listener>()

    var currentPath: String? = null
    val playingPath: String? get() = currentPath
    var pendingItem: Any? = null

    /** The song path the ringtone search selects once the list shows it. */
    var pendingSelectionPath: String? = null

    fun consumePending() {
        pendingItem = null
    }

    /** Last playback position (ms) of each song path. */
    val positions: MutableMap<String, Long> = HashMap()

    private fun player(): ExoPlayer = exoPlayer ?: ExoPlayer.Builder(AppContextHolder.appContext).build().also { p ->
        exoPlayer = p
        listeners.forEach { p.addListener(it) }
    }

    fun addListener(listener: Player.Listener) {
        if (!listeners.add(listener)) return
        exoPlayer?.addListener(listener)
    }

    fun removeListener(listener: Player.Listener) {
        if (listeners.remove(listener)) exoPlayer?.removeListener(listener)
    }

    fun getPosition(path: String): Long = positions[path] ?: 0L

    /** The song path the output player plays. */
    val currentItem: String? get() = currentPath

    /** Told where the output player's song stands (its end, once it has played through). */
    var listener: PositionListener? = null

    interface PositionListener {
        fun onPositionChanged(item: String?, state: Int, position: Long, duration: Long)
    }

    class MediaInfo(val durationUs: Long)

    /** The song's duration, in microseconds (0 while unknown). */
    fun getMediaInfo(): MediaInfo = MediaInfo((exoPlayer?.duration ?: 0L).coerceAtLeast(0L) * 1000)

    /** Takes in where the song stands. */
    fun update() = savePosition()

    fun isPlaying(): Boolean = exoPlayer?.isPlaying == true

    fun play(path: String, playWhenReady: Boolean) {
        savePosition()
        val p = player()
        currentPath = path
        p.setMediaItem(MediaItem.fromUri(android.net.Uri.fromFile(File(path))))
        p.prepare()
        p.seekTo(getPosition(path))
        p.playWhenReady = playWhenReady
    }

    fun pause() {
        savePosition()
        exoPlayer?.pause()
    }

    fun resume() {
        exoPlayer?.play()
    }

    fun seekTo(positionMs: Long, playWhenReady: Boolean) {
        currentPath?.let { positions[it] = positionMs }
        exoPlayer?.seekTo(positionMs)
        if (playWhenReady) exoPlayer?.play()
    }

    fun stop() {
        savePosition()
        exoPlayer?.stop()
        currentPath = null
    }

    // The same player under the names the search and pick lists use (helper "pick")
    val defaultPath: String? get() = currentPath

    fun isAvailable(): Boolean = isPlaying()

    /** The list the ringtone pages attached last (helper "ring"). */
    var callback: Player.Listener? = null

    fun attach(listener: Player.Listener) {
        callback = listener
        addListener(listener)
    }

    fun detach() {
        callback?.let { removeListener(it) }
    }

    var pendingListener: Player.Listener?
        get() = callback
        set(value) { callback = value }

    fun release() = detach()

    fun reset() = stop()

    /** Tells the listeners the playing state again, so that lists redraw their playing row. */
    fun notifyChanged() {
        listeners.forEach { it.onIsPlayingChanged(isPlaying()) }
    }

    private fun savePosition() {
        val path = currentPath ?: return
        exoPlayer?.let { positions[path] = it.currentPosition }
    }
}
