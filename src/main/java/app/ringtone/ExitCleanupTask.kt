/*
 * Deletes the tracks editor's temporary renders for its current songs from the temp audio folder.
 * An unreadable folder deletes nothing.
 */
package app.ringtone

import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation

/** Leaving the tracks editor: the temporary renders its saves left of its songs (`<song>_<time>.wav`) go. */
class ExitCleanupTask(
    private val viewModel: AudioTracksViewModel,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val names = viewModel.currentSongs().map { File(it.path).nameWithoutExtension + "_" }
        File(FileUtils.tempAudioDir).listFiles()?.forEach { file ->
            if (names.any { file.name.startsWith(it) && file.name.removePrefix(it).removeSuffix(".wav").all(Char::isDigit) }) {
                file.delete()
            }
        }
    }
}
