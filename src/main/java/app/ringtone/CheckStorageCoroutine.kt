package app.ringtone

import android.content.Context
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import com.norletix.audioedit.AudioUtil
import permission.PermissionUtil
import app.ui.util.DeviceInfo

/**
 * Checks whether free storage can hold the exported audio.
 *
 * The encoded size is estimated with `AudioUtil.calcEncodeFileSizeMB`; WAV output
 * needs free space above twice the estimate, other formats above the estimate.
 */
class CheckStorageCoroutine(
    private val context: Context,
    private val viewModel: AudioTracksViewModel,
    private val filePath: String,
    private val bitRate: Int,
    private val sampleRate: Int,
    private val channels: Int,
) {

    /**
     * @return true when free storage is sufficient for the exported audio, or when
     *   the storage permission is not granted.
     */
    suspend fun checkStorage(): Boolean {
        val permission = DeviceInfo.storagePath()
        return if (!PermissionUtil.hasPermission(context, permission)) {
            // Without the storage permission there is nothing to check.
            true
        } else {
            val timeline = viewModel._timeline

            // Estimated encoded output size of the export.
            val fileSize = AudioUtil.calcEncodeFileSizeMB(
                filePath,
                timeline.durationUs,
                channels,
                sampleRate,
                bitRate,
            )

            // Available space (bytes), compared in MB.
            val availableSpace = DeviceInfo.freeSpace()

            // WAV output needs twice the estimated size.
            val ext = filePath.substringAfterLast('.').lowercase()
            if (ext == "wav") {
                availableSpace / (1024 * 1024) > 2 * fileSize
            } else {
                availableSpace / (1024 * 1024) > fileSize
            }
        }
    }
}
