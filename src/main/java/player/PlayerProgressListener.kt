package player

/** Told where the playing song stands: its path, the position [now] and its [duration] (ms). */
interface PlayerProgressListener {
    fun onProgressUpdate(path: String?, elapsedDays: Int, now: Long, duration: Long)
}
