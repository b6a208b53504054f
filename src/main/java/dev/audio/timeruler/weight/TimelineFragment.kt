package dev.audio.timeruler.weight

import dev.audio.timeruler.multitracks.AudioTrackData

/**
 * One track's piece drawn on the multi-track timeline: [startTimestamp]..[getEndTimestamp] in ms, with the wave bar
 * heights of the piece. Zoom changes drop the cached drawing size.
 */
class TimelineFragment(var trackData: AudioTrackData?, var wave: FloatArray, val msPerUnit: Int) {
    var isCursorAlreadyMoved = false
    var isLeftMoving = false
    var isRightMoving = false
    var zoomLevel = 0
    var dManager: Any? = null
    var cachedSize = 0f
    var selected = false

    val startTimestamp: Long get() = (trackData?.offsetUs ?: 0L) / 1000

    fun getEndTimestamp(): Long = startTimestamp + ((trackData?.endUs ?: 0L) - (trackData?.startUs ?: 0L)) / 1000

    /** Key of the track's row. */
    val sortKey: Int get() = trackData?.layoutIndex ?: 0
}
