package vg

/** Holds what the multi-track editor keeps of one track. */
object TrackDataHolder {
    /** A track's piece of [filePath]: [startTime]..[endTime] in ms (an end of 0 takes the whole file), placed at
     *  [timelineOffsetMs] on the timeline (-1: at its start). */
    data class TrackItem(
        val filePath: String,
        val startTime: Long,
        val endTime: Long,
        val timelineOffsetMs: Long,
        val trackId: Int,
        val instanceId: Long,
    )
}
