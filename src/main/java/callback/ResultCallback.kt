package callback

/** Told when a result for the current screen is ready. */
interface ResultCallback {
    fun onResult(result: Boolean)
}
