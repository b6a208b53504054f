package listener

/** Told when the merge preview starts or stops playing. */
interface PlayStateListener {
    fun onPlayStateChanged(playing: Boolean)
}
