package state

/** A list row whose play state changed, and the row that played before it. */
data class PlayingItem(val position: Int, val previous: Int?)

/** The song lists' state: the playing row, or that the list itself changed. */
data class AudioUiState(
    val playingItem: PlayingItem? = null,
    val listChanged: Boolean? = null
)
