/*
 * Orders timeline fragments by start timestamp, earliest first.
 */
package app.ringtone

import dev.audio.timeruler.weight.TimelineFragment

class TimeRulerWeightComparator<T> : Comparator<TimelineFragment> {
    override fun compare(first: TimelineFragment, second: TimelineFragment): Int {
        return compareValues(first.startTimestamp, second.startTimestamp)
    }
}
