/*
 * Stands in for MediaStore's audio table with an in-memory SQLite table, registered under
 * MediaStore's authority so the app's resolver calls reach it. Queries, updates and deletes accept
 * both the collection URI and a URI ending in a row id. An insert that gives a relative path but
 * no _data gets a file path under the public storage directories, and output streams for row URIs
 * 1 to 20 open that path as a plain file. Tests add songs with addSong and read back what the app
 * inserted with rows().
 */
package editor

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import songs.Providers
import java.io.FileOutputStream
import java.io.File

/** MediaStore's audio table as the app uses it: a row inserted with a relative path owns the file at that path on the
 *  shared storage, which the resolver's openOutputStream writes. */
class MediaStoreProvider : ContentProvider() {
    /**
     * Set in onCreate, which setupContentProvider calls before install returns.
     */
    lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database that is gone with the provider.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT, " +
                "relative_path TEXT, artist TEXT, album TEXT, duration INTEGER, _size INTEGER, date_added INTEGER, " +
                "mime_type TEXT, is_music INTEGER DEFAULT 1)"
        )
        return true
    }

    /**
     * A URI whose last segment is a number limits the query to that row and ANDs any selection,
     * for example id 7 with "title = ?" gives "_id = 7 AND (title = ?)"; a collection URI passes
     * the selection through unchanged.
     */
    private fun where(uri: Uri, selection: String?): String? =
        uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" + (if (selection.isNullOrEmpty()) "" else " AND ($selection)") } ?: selection

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        db.query("audio", projection, where(uri, selection), args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A copy, so the caller's values are not changed by the derived path.
        val v = ContentValues(values)
        if (!v.containsKey("_data") && v.containsKey("relative_path")) {
            val relative = v.getAsString("relative_path")
            // The first segment of the relative path picks the public directory and the rest is
            // the folder under it; "Music/X/AudioTrim" gives the Music directory plus
            // "X/AudioTrim", and a path with no slash puts the file in the public directory
            // itself.
            val dir = File(Environment.getExternalStoragePublicDirectory(relative.substringBefore('/')), relative.substringAfter('/', ""))
            v.put("_data", File(dir, v.getAsString("_display_name")).path)
        }
        // The new row id is appended to the URI the caller gave.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, v))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        db.update("audio", values, where(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = db.delete("audio", where(uri, selection), args)

    override fun getType(uri: Uri): String = "audio/*"

    /** Rows as (_data, relative_path). */
    fun rows(): List<Pair<String, String?>> =
        query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "relative_path"), null, null, "_id").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
        }

    /**
     * Returns the new row's id; size comes from the file as it is at the time of the call.
     */
    fun addSong(path: String, title: String, durationMs: Int): Long =
        ContentUris.parseId(insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", path); put("title", title); put("_display_name", File(path).name)
            put("duration", durationMs); put("_size", File(path).length()); put("mime_type", "audio/x-wav")
        }))

    /** The file of a row, for openOutputStream: Robolectric's file descriptors need java.io opened to reflection. */
    private fun fileOf(uri: Uri): File =
        query(uri, arrayOf("_data"), null, null, null).use { it.moveToFirst(); File(it.getString(0)) }.also { it.parentFile?.mkdirs() }

    companion object {
        fun install(): MediaStoreProvider {
            val provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
            val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            // Output streams work only for row ids 1 to 20; each supplier looks up the row when
            // the stream is opened, so the row must exist by then.
            for (id in 1L..20L) {
                val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                resolver.registerOutputStreamSupplier(uri) { FileOutputStream(provider.fileOf(uri)) }
            }
            // Called only after the provider and its streams are in place.
            Providers.resyncSongList()
            return provider
        }
    }
}
