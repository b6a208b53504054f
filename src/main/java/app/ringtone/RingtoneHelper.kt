package app.ringtone

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings

/** Sets a system sound (ringtone, notification or alarm) through RingtoneManager. */
object RingtoneHelper {

    fun canWriteSettings(context: Context): Boolean = Settings.System.canWrite(context)

    /** Returns false when the app may not write the system settings or the change did not stick. */
    fun setRingtone(context: Context, type: Int, uri: Uri): Boolean {
        if (!canWriteSettings(context)) return false
        return try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri)
            RingtoneManager.getActualDefaultRingtoneUri(context, type) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
