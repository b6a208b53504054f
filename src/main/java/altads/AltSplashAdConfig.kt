package altads

object AltSplashAdConfig {
    /** How long the splash waits for its data or ad before going on. */
    val timeoutMillis: Long = 8_000L

    val needLoadSplashAd: Boolean = true
}
