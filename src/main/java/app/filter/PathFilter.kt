package app.filter

/** Предикат отбора путей (истина → принять). */
fun interface PathFilter {
    fun accepts(path: String): Boolean

    object AcceptAll : PathFilter {
        override fun accepts(path: String): Boolean = true
    }
}
