package app.ui.util

import android.text.format.Formatter
import appcontext.AppContextHolder
import java.io.File

object AudioFileCheck {
    fun exists(path: String): Boolean = File(path).exists()

    fun formatSize(bytes: Long): String = Formatter.formatFileSize(AppContextHolder.appContext, bytes)

    /** The app's own storage dir (feedback logs are kept there). */
    fun getStorageDir(context: android.content.Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
