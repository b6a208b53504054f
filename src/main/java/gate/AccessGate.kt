package gate

/** Locks the editors' timeline against touches while an edit is being applied. */
object AccessGate {
    @Volatile
    private var locked = false

    /** The song whose edit holds the lock. */
    private var lockedPath: String? = null

    /** Told when the gate locks or opens. */
    fun interface Listener {
        fun onLockChanged(locked: Boolean)
    }

    val listeners = ArrayList<Listener>()

    fun isLocked(): Boolean = locked

    fun setLocked(value: Boolean) {
        locked = value
        listeners.toList().forEach { it.onLockChanged(value) }
    }

    /** Locks the gate for the edit of [path]. */
    fun lock(path: String) {
        lockedPath = path
        setLocked(true)
    }

    /** Opens the gate if the edit of [path] holds it. */
    fun release(path: String?) {
        if (path != null && path == lockedPath) {
            lockedPath = null
            setLocked(false)
        }
    }

    /** The cut editor's pieces and play cursor's position as its last added piece left them. */
    var pieces: List<Any?> = emptyList()
        private set
    var position = 0f
        private set

    fun savePieces(list: List<*>?) {
        pieces = list.orEmpty().toList()
    }

    fun updatePosition(x: Float, offset: Long) {
        position = x + offset
    }
}
