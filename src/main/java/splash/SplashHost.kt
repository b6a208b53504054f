package splash

/** The splash screen, as its fragment and ads see it. */
interface SplashHost {
    fun isLoadSplashAd(): Boolean

    fun onAdClosed()

    /** The splash content is shown: go on to the splash ad and the next screen. */
    fun startAfterSplash()

    companion object {
        var instance: SplashHost? = null
    }
}
