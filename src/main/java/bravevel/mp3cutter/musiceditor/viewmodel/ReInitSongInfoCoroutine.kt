/*
 * Resolves a file path to a Song on the IO dispatcher. If a row in the external audio MediaStore
 * matches the path, SongCursorReader builds the Song from it. Otherwise a Song is filled from the
 * file's embedded metadata.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.text.TextUtils
import bravevel.mp3cutter.musiceditor.storage.SongCursorReader
import app.ui.util.TextFileUtils
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReInitSongInfoCoroutine(context: Context, filePath: String, handler: MergeHandler): Song? =
    withContext(Dispatchers.IO) {
        // A null projection returns all columns, and the selection matches the DATA column exactly
        // against filePath.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            MediaStore.Audio.AudioColumns.DATA + "=?",
            arrayOf(filePath),
            null
        )
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToNext()) {
            val sInfo = SongCursorReader.read(cursor)
            // The cursor is closed before the Song is returned.
            cursor.close()
            sInfo
        } else {
            cursor?.close()
            // Not in the media store yet: read the tags from the file itself
            val retriever = MediaMetadataRetriever()
            // This Song is returned even if setDataSource throws; its path is then left unset
            // because it is assigned only after that call.
            val result = Song()
            try {
                retriever.setDataSource(filePath)
                result.path = filePath
                result.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                result.albumName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                result.artistName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                // The duration string is parsed as an integer; a missing or non-numeric value
                // becomes 0.
                result.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
                result.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                result.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)
                // A non-empty file name replaces the title taken from the tags.
                val title = TextFileUtils.getFileNameWithoutExtension(result.path)
                if (!TextUtils.isEmpty(title)) {
                    result.title = title
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The retriever is released in finally, whether or not reading succeeded.
                retriever.release()
            }
            result
        }
    }
