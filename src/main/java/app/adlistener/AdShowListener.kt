package app.adlistener

import app.ads2.AdListeners

/** Hands a load's outcome on to the caller's [AdListeners.LoadListener], when there is one. */
class AdShowListener(private val listener: AdListeners.LoadListener?) : AdLoadListener {
    override fun onAdLoaded() {
        listener?.onAdLoaded()
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }
}
