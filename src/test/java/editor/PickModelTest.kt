/*
 * Checks the song pick model's folder filter: songs come from the pending list, a directory is
 * chosen, a query state is posted and sort() fills vm.songs in the background. The helper waits
 * for the posted songs, idles the main looper and returns the paths sorted so the checks ignore
 * order.
 */
package editor

import android.os.Looper
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickViewModel
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The song pick model: the list shows the picked folder's songs of a format the cutter takes; a folder without any
 *  falls back to all songs. */
@RunWith(RobolectricTestRunner::class)
class PickModelTest {
    /**
     * The title is set to the path as well.
     */
    private fun song(path: String) = Song().apply { this.path = path; title = path }

    private fun sorted(vm: AudioPickViewModel, folder: String): List<String> {
        vm.currentDirectory = Directory().apply { path = folder }
        // Posts a query with no songs, so the wait below ends only once sort() has posted its
        // list.
        vm.updateState(base.BaseViewModel.StateEvent(app.query.SongQuery(songs = null), 11))
        vm.sort()
        waitFor("sorted") { vm.state.value?.let { (it.content as? app.query.SongQuery)?.songs } != null }
        shadowOf(Looper.getMainLooper()).idle()
        return vm.songs.map { it.path }.sorted()
    }

    @Test
    fun folderFilterAndFallback() {
        // 1.wav and 3.mp3 are audio; 2.txt is left out by its format.
        AudioSyncUtil.pendingSongs.set(listOf(song("/m/a/1.wav"), song("/m/a/2.txt"), song("/m/b/3.mp3")))
        val vm = AudioPickViewModel()
        assertEquals(listOf("/m/a/1.wav"), sorted(vm, "/m/a"))
        // /m/c holds no songs, so the list falls back to both audio songs of every folder.
        assertEquals(listOf("/m/a/1.wav", "/m/b/3.mp3"), sorted(vm, "/m/c"))
        assertSame(vm.rootDirectory, vm.currentDirectory)
        assertEquals(2, vm.rootDirectory.songCount)
    }
}
