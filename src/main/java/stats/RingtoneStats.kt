package stats

import app.ui.util.Analytics

/** Events of the ringtone selection screen. */
object RingtoneStats {
    /** A song was chosen for the sound slot [type] (a RingtoneManager type); [isCurrent]: it already is that sound. */
    fun logSelected(type: Int, isCurrent: Boolean) = Analytics.logEvent("Ringtone", "Selected_${type}_$isCurrent")
}
