package m3

/** Told how a full-screen ad ended: [showAd] with whether it was shown. */
interface AdResultListener {
    fun showAd(show: Boolean)

    fun loadAd() {}
}
