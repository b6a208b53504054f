/*
 * Orders map entries by their Long value, largest first, because it compares the second entry's
 * value against the first's.
 */
package app.scan

import comparison.ComparisonUtils

class EntryValueComparator<T> : Comparator<Map.Entry<String, Long>> {
    override fun compare(
        firstEntry: Map.Entry<String, Long>,
        secondEntry: Map.Entry<String, Long>,
    ): Int = ComparisonUtils.compareLongs(secondEntry.value, firstEntry.value)
}
