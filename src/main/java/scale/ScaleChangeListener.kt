package scale

/** Told when the time ruler's zoom changes. */
interface ScaleChangeListener {
    fun onScaleChanged()
}
