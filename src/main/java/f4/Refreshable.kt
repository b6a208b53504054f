package f4

/** A search page that stops and forgets its preview playback when the screen opens another one. */
interface Refreshable {
    fun reloadIfReady()
    fun refreshData()
}
