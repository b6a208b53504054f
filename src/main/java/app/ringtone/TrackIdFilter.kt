/*
 * A predicate that keeps AudioTrackData whose trackId is in trackIds; any other input makes the
 * cast throw.
 */
package app.ringtone

import dev.audio.timeruler.multitracks.AudioTrackData

class TrackIdFilter(val trackIds: Set<Long>) : (Any?) -> Boolean {

    override fun invoke(trackData: Any?): Boolean {
        return trackIds.contains((trackData as AudioTrackData).trackId)
    }
}
