package app.search

/** A search result page as its screen drives it: preview playback and the current keyword. */
interface SearchFragmentListener {
    fun pausePlayback()
    fun isPlaying(): Boolean
    fun getSearchKeyword(): String?
    fun refreshPlayback()
}
