package app.adlistener

/** Told how an open-ad load ended. */
interface AdLoadListener {
    fun onAdLoaded()

    fun onAdFailed(message: String)
}
