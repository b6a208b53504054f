/*
 * Runs the folder scan on Robolectric's external storage against a fake MediaStore, and reads
 * which paths reach the media scanner through ShadowMediaScannerConnection. The first test calls
 * the scan coroutine directly with a depth-limited extension filter. The second goes through the
 * folder sync service and waits for its done broadcast. It keeps idling the main looper until a
 * receiver has taken a snapshot of the scanned paths.
 */
package songs

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import app.filter.FileFilter
import app.scanner.ScanStartCoroutine
import app.scanner.ScannerEngine
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioAllFoldersSyncService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        // The expected set names only fresh and gone: notes.txt is left out, and so is known.wav,
        // which already has a MediaStore row.
        File(music, "notes.txt").writeText("x")
        val known = File(music, "known.wav").apply { writeText("x") }
        val media = Providers.media()
        Providers.addSong(media, known.path, "known")
        // A MediaStore row whose file is never created, so it is the vanished entry the scan must
        // report.
        Providers.addSong(media, music.path + "/gone.mp3", "gone")

        // The audio files sit in Music/sub, two folders below external storage.
        val filter = FileFilter(FileFilter.Builder().includes(FileUtils.supportedExtensions).maxDepth(2))
        ScanStartCoroutine(ScannerEngine(app, filter, null), DeepScanRequest(filter))()

        assertEquals(setOf(fresh.path, music.path + "/gone.mp3"), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun theFolderSyncServiceSaysDoneOnceItsScanHasRun() {
        Providers.media()
        val fresh = File(Environment.getExternalStorageDirectory(), "Music/new.mp3").apply { parentFile!!.mkdirs(); writeText("x") }
        var scannedAtDone: Set<String>? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the first broadcast is recorded, and toSet copies the saved paths at that
                // moment, so later scanning cannot change the snapshot.
                if (scannedAtDone == null) scannedAtDone = ShadowMediaScannerConnection.getSavedPaths().toSet()
            }
        }, IntentFilter(AudioAllFoldersSyncService.ACTION_SYNC_DONE))
        // The start intent, as MainActivity's first resume sends it (its action is a hidden string, "" here).
        Robolectric.buildIntentService(AudioAllFoldersSyncService::class.java, Intent().setAction(AudioAllFoldersSyncService.ACTION_START_SYNC))
            .create().handleIntent()
        // Allows up to 3000 rounds of idling plus a 10 ms sleep, about 30 s, for the receiver to
        // run; idling the main looper is what delivers the broadcast.
        for (i in 0 until 3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (scannedAtDone != null) break
            Thread.sleep(10)
        }
        // A null snapshot here means no done broadcast arrived within the wait.
        assertEquals(true, scannedAtDone?.contains(fresh.path))
    }
}
