package utils

object AnalyticsUtils {
    /** -1 until read from the remote config "enable_analytics"; 1 = events are sent. */
    var enableState: Int = -1

    /** Firebase names: letters, digits and underscores, starting with a letter, at most 40 chars. */
    fun formatKey(key: String): String {
        val cleaned = key.trim().replace(Regex("[^A-Za-z0-9_]"), "_")
        val named = if (cleaned.isNotEmpty() && cleaned[0].isLetter()) cleaned else "a_$cleaned"
        return named.take(40)
    }
}
