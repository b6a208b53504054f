package format

import java.util.Locale

/** Formats a duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
object DurationFormatter {

    @JvmStatic
    fun format(durationMs: Long): String {
        val totalSeconds = if (durationMs < 0) 0 else durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    @JvmStatic
    fun formatDuration(durationMs: Long): String = format(durationMs)
}
