/*
 * Path filter set up through its Builder: it copies include and exclude strings into
 * insertion-ordered sets, fills unset options with defaults, and hands each accepts call to the
 * configured PathFilter.
 */
package app.filter

import java.util.LinkedHashSet

class FileFilter(builder: Builder) : PathRules, PathFilter {
    override val includes = LinkedHashSet<String>()
    override val excludes = LinkedHashSet<String>()

    val matched = LinkedHashSet<String>()

    var maxDepth: Int

    var filter: PathFilter
    var followLinks: Boolean

    init {
        // Unset builder values fall back to depth 2, empty rule sets and AcceptAll; followLinks
        // already defaults to true in the builder.
        maxDepth = builder.maxDepth ?: 2
        // Duplicates collapse, e.g. includes of [a, b, a] become {a, b} in that order.
        includes.addAll(builder.includes ?: emptyList())
        excludes.addAll(builder.excludes ?: emptyList())
        filter = builder.filter ?: PathFilter.AcceptAll
        followLinks = builder.followLinks
    }

    /** Делегирует проверку фильтру из builder. */
    override fun accepts(path: String): Boolean = filter.accepts(path)

    class Builder {
        var includes: Collection<String>? = null
        var excludes: Collection<String>? = null
        var filter: PathFilter? = null
        var maxDepth: Int? = null
        var followLinks = true

        fun includes(value: Collection<String>) = apply { includes = value }
        fun excludes(value: Collection<String>) = apply { excludes = value }
        fun filter(value: PathFilter) = apply { filter = value }
        fun maxDepth(value: Int) = apply { maxDepth = value }
        fun followLinks(value: Boolean) = apply { followLinks = value }
    }
}
