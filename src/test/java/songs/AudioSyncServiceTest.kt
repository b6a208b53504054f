/*
 * Runs the audio sync service against a fake MediaStore holding three songs and checks the list
 * AudioSyncUtil.audioList then holds. The start intent the controller sends is taken from the
 * shadow application and passed straight to onHandleIntent. The main looper is then drained so
 * that results posted to it are in place before the assertion.
 */
package songs

import android.app.Application
import android.content.Intent
import android.os.Looper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioSyncServiceTest {
    @get:Rule val dir = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun syncServiceReadsTheSongsInMediaStore() {
        val media = Providers.media()
        Providers.addSong(media, dir.newFile("old.mp3").path, "Old", dateAdded = 1)
        Providers.addSong(media, dir.newFile("new.mp3").path, "New", dateAdded = 2)
        // No file is created for gone.mp3, unlike the two rows above, and it has the newest
        // date_added, so the expected list leaves it out for that reason and not because of
        // ordering.
        Providers.addSong(media, dir.root.path + "/gone.mp3", "Gone", dateAdded = 3)

        AudioSyncService.controller.start(app)
        val intent: Intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(AudioSyncService::class.java, intent).create().get()
        AudioSyncService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("New", "Old"), AudioSyncUtil.audioList.value!!.map { it.title })
    }
}
