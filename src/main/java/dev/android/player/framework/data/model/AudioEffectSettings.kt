/*
 * Holds fade and overlap durations and clamps them to the lengths of the current and next track.
 */
package dev.android.player.framework.data.model

import kotlin.math.min

data class AudioEffectSettings(
    var fadeInDuration: Long = 0,
    var fadeOutDuration: Long = 0,
    var overlapDuration: Long = 0,
    var hasOverlap: Boolean = false,
) {
    fun calculateRealFadeTime(audioDuration: Long): Pair<Long, Long> {
        return if (fadeInDuration > 0 && fadeOutDuration == 0L) {
            Pair(min(fadeInDuration, audioDuration), 0L)
        } else if (fadeOutDuration > 0 && fadeInDuration == 0L) {
            Pair(0L, min(fadeOutDuration, audioDuration))
        } else if (fadeInDuration > 0 && fadeOutDuration > 0) {
            // When both fades don't fit, each gets half the track: fades of 3000 and 4000 on a
            // 5000 track become 2500 and 2500.
            if (fadeInDuration + fadeOutDuration > audioDuration) {
                Pair(audioDuration / 2, audioDuration / 2)
            } else {
                Pair(fadeInDuration, fadeOutDuration)
            }
        } else {
            Pair(0L, 0L)
        }
    }

    fun calculateRealOverlapTime(nextAudioDuration: Long, audioDuration: Long): Long {
        // Overlap is capped by the shorter of the two tracks: 8000 with tracks of 5000 and 6000
        // gives 5000.
        return if (hasOverlap && overlapDuration != 0L) {
            val maxDuration = min(nextAudioDuration, audioDuration)
            min(overlapDuration, maxDuration)
        } else {
            0
        }
    }
}
