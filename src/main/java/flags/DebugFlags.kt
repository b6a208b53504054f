package flags

object DebugFlags {
    /** The ad region picked from the user's country. */
    var region: String = ""

    /** Extra ad logging (debug builds). */
    @JvmField
    var enabled: Boolean = false
}
