/*
 * Fills the trim, merge and mix folders with one WAV each, registers them through Providers and
 * AudioSyncUtil, then hosts OutputTabsFragment and checks each tab's list and the play bar of its
 * PlayerFragment pages. Song lists and playback arrive off the main thread, so idleUntil polls
 * with both the looper clock and real sleeps. AppConfig holds the playing path and play state,
 * which the pages, the bar and the tab switch all read and change.
 */
package home

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.BaseOutputFragment
import app.ui.OutputTabsFragment
import app.ui.PlayerFragment
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.AppConfig
import songs.Providers
import java.io.File
import java.time.Duration

/** The output tabs (MainActivity's home page 1) hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner::class)
class OutputTabsTest {
    private val media = Providers.media()

    private fun save(dir: String, name: String, added: Long) {
        // Each file is 30 s of 8000 Hz mono (240000 frames), a ramp that repeats every 80 frames
        // and peaks at 79 * 300 = 23700.
        val file = writeWav(File(dir, name).apply { parentFile!!.mkdirs() }, 8000, 1, 240000) { i, _ -> (i % 80) * 300 }
        Providers.addSong(media, file.path, name, added)
    }

    /**
     * Runs up to 6000 rounds of 1 ms of looper time plus a 10 ms sleep, about a minute of wall
     * time. On timeout it returns quietly and leaves the failure to the assertion that follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 6000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun names(page: BaseOutputFragment) = page.songs.map { File(it.path).name }

    @Test
    fun eachTabListsItsFolderAndPlaysThroughTheBar() {
        save(FileUtils.trimDir, "trim.wav", 100)
        save(FileUtils.mergeDir, "merge.wav", 200)
        save(FileUtils.mixDir, "mix.wav", 300)
        AudioSyncUtil.sync(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val tabs = OutputTabsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tabs).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(4, tabs.binding!!.tabs.tabCount)
        // Page 0 lists all three files in falling order of the added values 300, 200 and 100;
        // pages 1 to 3 each list only their own folder.
        val want = listOf(listOf("mix.wav", "merge.wav", "trim.wav"), listOf("trim.wav"), listOf("merge.wav"), listOf("mix.wav"))
        want.forEachIndexed { i, files ->
            val page = tabs.pagerAdapter.getFragment(i) as BaseOutputFragment
            idleUntil { names(page) == files }
            assertEquals(files, names(page))
        }

        // A tap on the merge page's song plays it in the bar; the bar's button pauses it.
        tabs.selectPage(2)
        shadowOf(Looper.getMainLooper()).idle()
        val merge = tabs.pagerAdapter.getFragment(2) as PlayerFragment
        merge.onItemClick(0, merge.songs[0])
        assertEquals(merge.songs[0].path, AppConfig.playingPath)
        // canHandleSwipe serves here as the sign that the bar is shown, and the swipe and
        // tab-switch checks below rely on it.
        assertTrue(merge.canHandleSwipe())
        idleUntil { AppConfig.isPlaying() }
        assertTrue(AppConfig.isPlaying())
        merge.binding.playButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppConfig.isPlaying())

        // A swipe down hides the bar, a swipe up shows it again.
        merge.onSwipe(true)
        assertFalse(merge.canHandleSwipe())
        merge.onSwipe(false)
        assertTrue(merge.canHandleSwipe())

        // Leaving the tab stops the song and hides its bar.
        tabs.selectPage(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppConfig.playingPath)
        assertEquals(View.GONE, merge.binding.playContainer.visibility)

        // Back on the screen, the bar goes when the file it plays is gone.
        val mix = tabs.pagerAdapter.getFragment(3) as PlayerFragment
        mix.onItemClick(0, mix.songs[0])
        assertTrue(mix.canHandleSwipe())
        File(mix.songs[0].path).delete()
        // Pausing and resuming the activity brings the page back on screen. The delete comes
        // first, so the resume finds the playing file gone.
        controller.pause().resume()
        idleUntil { !mix.canHandleSwipe() }
        assertFalse(mix.canHandleSwipe())
        assertNotNull(AppConfig.playingPath) // hidden for the missing file, not stopped at the song's end
    }
}
