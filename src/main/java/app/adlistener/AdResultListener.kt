package app.adlistener

/** Told whether the open ad was shown, and when it was dismissed. */
interface AdResultListener {
    fun onAdDismissed()

    fun onAdShown(shown: Boolean)
}
