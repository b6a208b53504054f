package songs

import android.app.Application
import android.os.Environment
import app.filter.FileFilter
import app.scanner.ScanStartCoroutine
import app.scanner.ScannerEngine
import app.util.FileUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import request.DeepScanRequest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FolderScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun deepScanHandsNewAndVanishedAudioFilesToTheMediaScanner() = runBlocking {
        val music = File(Environment.getExternalStorageDirectory(), "Music/sub").apply { mkdirs() }
        val fresh = File(music, "new.mp3").apply { writeText("x") }
        File(music, "notes.txt").writeText("x")
        val known = File(music, "known.wav").apply { writeText("x") }
        val media = Providers.media()
        Providers.addSong(media, known.path, "known")
        Providers.addSong(media, music.path + "/gone.mp3", "gone")

        val filter = FileFilter(FileFilter.Builder().includes(FileUtils.supportedExtensions).maxDepth(2))
        ScanStartCoroutine(ScannerEngine(app, filter, null), DeepScanRequest(filter))()

        assertEquals(setOf(fresh.path, music.path + "/gone.mp3"), ShadowMediaScannerConnection.getSavedPaths())
    }
}
