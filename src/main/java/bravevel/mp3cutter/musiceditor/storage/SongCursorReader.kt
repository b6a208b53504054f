/*
 * Builds a Song from the cursor's current row, so the caller positions the cursor first. A column
 * absent from the projection or null in the row never throws: text becomes null, numbers become 0,
 * and the path becomes an empty string.
 */
package bravevel.mp3cutter.musiceditor.storage

import android.database.Cursor
import android.provider.MediaStore
import dev.android.player.framework.data.model.Song

/** Reads the song at the cursor's position from the media store's audio columns. */
object SongCursorReader {
    fun read(cursor: Cursor): Song {
        val song = Song()
        song.id = cursor.long(MediaStore.Audio.Media._ID)
        song.path = cursor.string(MediaStore.Audio.Media.DATA) ?: ""
        song.title = cursor.string(MediaStore.Audio.Media.TITLE)
        song.albumName = cursor.string(MediaStore.Audio.Media.ALBUM)
        song.artistName = cursor.string(MediaStore.Audio.Media.ARTIST)
        song.mimeType = cursor.string(MediaStore.Audio.Media.MIME_TYPE)
        // DURATION is read as a Long and narrowed with toInt, which wraps values beyond the Int
        // range.
        song.duration = cursor.long(MediaStore.Audio.Media.DURATION).toInt()
        song.size = cursor.long(MediaStore.Audio.Media.SIZE)
        song.dateAdded = cursor.long(MediaStore.Audio.Media.DATE_ADDED)
        return song
    }

    private fun Cursor.string(column: String): String? {
        val index = getColumnIndex(column)
        // getColumnIndex returns -1 for an unknown column, so the index is checked before isNull.
        return if (index < 0 || isNull(index)) null else getString(index)
    }

    private fun Cursor.long(column: String): Long {
        val index = getColumnIndex(column)
        return if (index < 0 || isNull(index)) 0L else getLong(index)
    }
}
