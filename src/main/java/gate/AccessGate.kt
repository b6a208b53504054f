package gate

/** Locks the editors' timeline against touches while an edit is being applied. */
object AccessGate {
    @Volatile
    private var locked = false

    fun isLocked(): Boolean = locked

    fun setLocked(value: Boolean) {
        locked = value
    }
}
