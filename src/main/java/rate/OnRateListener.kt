package rate

/** Hears the rate dialog: shown, a rating chosen with the button, dismissed. */
interface OnRateListener {
    fun onRate(rating: Int)
    fun onDismiss()
    fun onShow()
}
