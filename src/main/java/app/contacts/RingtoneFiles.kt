package app.contacts

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import appcontext.AppContextHolder

/** The title of the sound behind a ringtone uri: the media title, else the ringtone's own title. */
fun readRingtoneTitle(context: Context, uri: String): String {
    val parsed = Uri.parse(uri)
    val title = try {
        context.contentResolver.query(parsed, arrayOf(MediaStore.Audio.Media.TITLE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
    return title ?: RingtoneManager.getRingtone(context, parsed)?.getTitle(context) ?: ""
}

/** The file path behind a ringtone uri, or null when MediaStore doesn't know it. */
fun getFilePath(uri: Uri): String? = MediaUriResolver.resolveUriToPath(AppContextHolder.appContext, uri)
