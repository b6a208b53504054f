package app.state

/** Set when a list should not reload the next time it comes back to the front. */
object ReloadGuard {
    var skip: Boolean = false
}
