package flags

object DebugFlags {
    /** The ad region picked from the user's country. */
    var region: String = ""
}
