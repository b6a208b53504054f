package listener

/** Progress of the merge preview: song index, position and length in the song, position and length in total (ms). */
interface ProgressListener {
    fun onProgress(index: Int, positionInSong: Long, songDuration: Long, totalPosition: Long, totalDuration: Long)

    /** The same values for the cursor while the user is seeking. */
    fun onCursorProgress(index: Int, positionInSong: Long, songDuration: Long, totalPosition: Long, totalDuration: Long)
}
