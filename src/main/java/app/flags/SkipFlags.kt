package app.flags

/** Set when the search result page should not reload the next time it comes back to the front. */
object SkipFlags {
    var skipNextRefresh: Boolean = false
}
