package app.adlistener

/** Hands a show's outcome on to the caller's [AdResultListener], when there is one. */
class BraveVel(private val listener: AdResultListener?) : AdResultListener {
    override fun onAdDismissed() {
        listener?.onAdDismissed()
    }

    override fun onAdShown(shown: Boolean) {
        listener?.onAdShown(shown)
    }
}
