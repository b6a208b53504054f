/*
 * Thin wrappers over Kotlin's comparisons, in which null sorts before any value.
 */
package comparison

object ComparisonUtils {
    fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)

    fun compareLongs(a: Long, b: Long): Int = a.compareTo(b)
}
