package state

/** App-wide state read by MainActivity: whether playback keeps going when another screen opens. */
object AppState {
    var keepPlaying = false
}
