package bravevel.mp3cutter.musiceditor.delete

import android.content.Context
import android.provider.MediaStore
import dev.android.player.framework.data.model.Song
import java.io.File

/**
 * Deletes songs: the file and its MediaStore entry. [isDeleting] is set while it runs; [skipRefresh]
 * tells the next resumed list not to reload (the list drops the deleted songs itself).
 */
object DeleteHelper {

    @Volatile
    var isDeleting: Boolean = false

    @Volatile
    var skipRefresh: Boolean = false

    /** Returns the songs whose file is gone afterwards. */
    fun delete(context: Context, songs: List<Song>): List<Song> {
        isDeleting = true
        try {
            val deleted = ArrayList<Song>()
            for (song in songs) {
                val path = song.path ?: continue
                val file = File(path)
                if (file.exists() && !file.delete()) continue
                try {
                    context.contentResolver.delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", arrayOf(path)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                deleted.add(song)
            }
            skipRefresh = true
            return deleted
        } finally {
            isDeleting = false
        }
    }
}
