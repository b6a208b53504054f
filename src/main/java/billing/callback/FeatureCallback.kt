package billing.callback

/** Result of a feature check: [c] whether it is supported, [f] an error message. */
interface FeatureCallback {
    fun c(supported: Boolean)

    fun f(message: String)
}
