/*
 * Checks that DeleteHelper.delete removes real files, made in a JUnit temporary folder and also
 * registered in the media store through Providers, together with their store rows. It also checks
 * the returned list and the helper's two flags after a delete completes.
 */
package screens

import android.provider.MediaStore
import bravevel.mp3cutter.musiceditor.delete.DeleteHelper
import dev.android.player.framework.data.model.Song
import songs.Providers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeleteTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun deleteRemovesTheFilesAndTheirStoreEntries() {
        val media = Providers.media()
        val app = RuntimeEnvironment.getApplication()
        // Each Song gets only a path. The matching store row is added with the file name as its
        // title.
        val songs = listOf("a.mp3", "b.mp3").map { name ->
            val file = dir.newFile(name)
            Providers.addSong(media, file.path, name)
            Song().apply { path = file.path }
        }
        // The returned list must equal the input, and after the call skipRefresh must be set and
        // isDeleting cleared.
        assertEquals(songs, DeleteHelper.delete(app, songs))
        assertTrue(DeleteHelper.skipRefresh)
        assertFalse(DeleteHelper.isDeleting)
        songs.forEach { assertFalse(java.io.File(it.path).exists()) }
        // The query has no selection, so any row left in the external audio table fails the count.
        app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertEquals(0, it.count)
        }
    }
}
