package app.ads2

/** What the open-ad manager tells its callers: [CheckListener] from tryShowAd, [LoadListener] from loadAd. */
interface AdListeners {
    interface CheckListener {
        fun onAdFailed(message: String)

        fun onAdLoaded()
    }

    interface LoadListener {
        fun onAdFailed(message: String)

        fun onAdLoaded()
    }
}
