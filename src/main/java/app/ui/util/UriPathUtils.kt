package app.ui.util

import android.content.Context
import android.net.Uri
import app.contacts.MediaUriResolver

/** The file path behind a content uri. */
object UriPathUtils {
    fun getMediaPath(context: Context, uri: Uri): String? = MediaUriResolver.resolveUriToPath(context, uri)
}
