package songs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.os.Looper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A one-table provider over an in-memory SQLite database; an id at the end of a uri selects one row. */
abstract class TableProvider(private val table: String, private val columns: String, private val mime: String) : ContentProvider() {
    lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        return true
    }

    private fun where(uri: Uri, selection: String?): String? =
        uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" + (if (selection.isNullOrEmpty()) "" else " AND ($selection)") } ?: selection

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        db.query(table, projection, where(uri, selection), args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table, null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        db.update(table, values, where(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = db.delete(table, where(uri, selection), args)

    override fun getType(uri: Uri): String = mime
}

class FakeMediaProvider : TableProvider(
    "audio", "_data TEXT, title TEXT, _display_name TEXT, artist TEXT, album TEXT, duration INTEGER, _size INTEGER, " +
        "date_added INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1", "audio/mpeg"
)

class FakeContactsProvider : TableProvider("contacts", "display_name TEXT, custom_ringtone TEXT", "vnd.android.cursor.item/contact")

object Providers {
    fun media(): FakeMediaProvider = Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY).also { resyncSongList() }

    /** The song list is one object for the whole run: synced to the device that this test now has, so that no screen
     *  of this test gets an earlier test's songs. */
    fun resyncSongList() {
        AudioSyncUtil.sync(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** How many observers [data] holds active (LiveData doesn't show it): a closed screen must leave it as it found it. */
    fun observers(data: androidx.lifecycle.LiveData<*>): Int =
        androidx.lifecycle.LiveData::class.java.getDeclaredField("mActiveCount").apply { isAccessible = true }.getInt(data)

    fun contacts(): FakeContactsProvider = Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)

    fun addSong(media: FakeMediaProvider, path: String, title: String, dateAdded: Long = 0): Uri =
        media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", path); put("title", title); put("_display_name", path.substringAfterLast('/'))
            put("duration", 1000); put("_size", 100); put("date_added", dateAdded); put("mime_type", "audio/mpeg")
        })
}
