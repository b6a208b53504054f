package util

import app.ui.util.DeviceInfo
import dev.android.player.framework.data.model.Song
import java.io.File

object StorageUtils {
    /** Whether the shared storage can hold a file as large as the songs together. */
    fun hasEnoughSpace(songs: List<Song>): Boolean =
        DeviceInfo.freeSpace() > songs.sumOf { File(it.path).length() }
}
