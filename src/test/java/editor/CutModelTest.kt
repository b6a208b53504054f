/*
 * Drives the cut screen's view model directly, with no fragment: a song is given only by its path,
 * getWaveform reads it in the background, and the result arrives in the model's state or as a
 * toast and a finishing activity. Tests wait on that state, then check the bar values, the amount
 * passed in and the ready flag.
 */
package editor

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.viewmodel.AudioCutViewModel
import com.norletix.audioedit.EngineWrapperTest.Companion.waitFor
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The cut screen's model: the song's waveform, or the error path for a file that is not audio. */
@RunWith(RobolectricTestRunner::class)
class CutModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Only the path is set on the song; the model reads the file from it.
     */
    private fun model(path: String) = AudioCutViewModel().apply { inputSong = Song().also { it.path = path } }

    @Test
    fun waveformOfTheSongIsPosted() {
        // 0.5 s at 8000 Hz: first 0.3 s at half scale, then a quarter
        val wav = writeWav(tmp.newFile("s.wav"), 8000, 1, 4000) { i, _ -> if (i < 2400) 16384 else 8192 }
        // 4000 frames at 8000 Hz, with the first 2400 frames (0.3 s) at 16384 and the rest at
        // 8192.
        val vm = model(wav.path)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        vm.getWaveform(3, activity)
        // The cast is checked because the state can hold other content before the waveform is
        // posted.
        waitFor("waveform") { (vm.state.value?.content as? AudioCutViewModel.UiState)?.selectedPosition_ != null }
        val state = vm.state.value!!.content as AudioCutViewModel.UiState
        // Five bars of 100 ms each; the three 0.3 s bars read 12 and the two quarter-level bars
        // read 6, half as much for half the amplitude.
        assertArrayEquals(intArrayOf(12, 12, 12, 6, 6), state.selectedPosition_)
        // selectedAmount carries the first argument given to getWaveform.
        assertEquals(3, state.selectedAmount)
        assertTrue(vm.isReady)
    }

    @Test
    fun aFileThatIsNotAudioTellsTheUserAndClosesTheScreen() {
        val vm = model(tmp.newFile("x.mp3").apply { writeText("not audio") }.path)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        vm.getWaveform(0, activity)
        // A failed read finishes the activity it was given.
        waitFor("error") { activity.isFinishing }
        assertEquals(activity.getString(0x7f130090), ShadowToast.getTextOfLatestToast())
        assertFalse(vm.isReady)
    }
}
