package bravevel.mp3cutter.musiceditor.config

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Content uris for the app's files, served by the app's FileProvider. */
object ShareProvider {
    fun authority(context: Context): String = context.packageName + ".fileprovider"

    fun getFileUri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, authority(context), file)
}
