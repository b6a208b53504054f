package unnamed

object IntAppender {
    /** Appends [prefix], [value] and [suffix] to [builder]. */
    fun appendValue(builder: StringBuilder, value: Int, prefix: String, suffix: String) {
        builder.append(prefix).append(value).append(suffix)
    }
}
