/*
 * Orders TimelineFragment items by sortKey through ComparisonUtils.compareValues; items of any
 * other type fail the cast.
 */
package app.ringtone

import comparison.ComparisonUtils
import dev.audio.timeruler.weight.TimelineFragment
import java.util.Comparator

class WeightComparator<T> : Comparator<T> {

    override fun compare(left: T, right: T): Int {
        return ComparisonUtils.compareValues((left as TimelineFragment).sortKey, (right as TimelineFragment).sortKey)
    }
}
