/*
 * Orders items by Song title with null titles first; an item that is not a Song throws
 * ClassCastException.
 */
package app.ringtone

import dev.android.player.framework.data.model.Song

class TitleComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Song).title, (o2 as Song).title)
    }
}
