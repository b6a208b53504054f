/*
 * Converts between a song's file path and its MediaStore audio uri by querying the DATA column.
 * Each lookup returns null when no row matches or the query throws.
 */
package app.contacts

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import dev.android.player.framework.data.model.Song

/** Maps a song's file path to its MediaStore uri and back. */
object MediaUriResolver {

    @Suppress("DEPRECATION")
    fun resolve(context: Context, path: String): Uri? {
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        return try {
            // Finds the row whose DATA equals the path and appends its _ID to the external audio
            // uri; if several rows match, the first wins.
            context.contentResolver.query(
                uri, arrayOf(MediaStore.Audio.Media._ID),
                MediaStore.Audio.Media.DATA + " = ?", arrayOf(path), null
            )?.use { cursor ->
                if (cursor.moveToFirst()) ContentUris.withAppendedId(uri, cursor.getLong(0)) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Both this and getUri give the same result as resolve on the song's path.
     */
    fun resolveSongUri(context: Context, song: Song): Uri? = resolve(context, song.path)

    fun getUri(context: Context, song: Song): Uri? = resolve(context, song.path)

    @Suppress("DEPRECATION")
    fun resolveUriToPath(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
