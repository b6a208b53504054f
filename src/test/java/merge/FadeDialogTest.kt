/*
 * Shows FadeDialogFragment for a track over a 2 s stereo WAV. It checks how the dialog clamps the
 * fade-in and fade-out to the 1 s piece, that its preview starts playing, how the fade-out bar is
 * limited, and that confirm and cancel reach their listeners and close the dialog.
 */
package merge

import android.os.Bundle
import android.os.Looper
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.R
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.audio.timeruler.multitracks.AudioTrackData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FadeDialogFragment
import java.io.File

/** The track fade dialog: previews the piece with its fades, keeps the fades inside the piece, hands them back. */
@RunWith(RobolectricTestRunner::class)
class FadeDialogTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun show(track: AudioTrackData): Pair<FragmentActivity, FadeDialogFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The track goes in as a Parcelable argument, and the dialog's starting fades come from
        // it.
        val dialog = FadeDialogFragment().apply { arguments = Bundle().apply { putParcelable("key_audio_track_data", track) } }
        dialog.show(activity.supportFragmentManager, "fade")
        looper.idle()
        return activity to dialog
    }

    private fun track(fadeInUs: Long, fadeOutUs: Long): AudioTrackData {
        val app = RuntimeEnvironment.getApplication()
        val wav = writeWav(File(app.cacheDir, "t.wav"), 44100, 2, 2 * 44100) { _, _ -> 1000 }
        return AudioTrackData(7L, 1L, 0, wav.path, 0L, 1_000_000L, fadeInUs = fadeInUs, fadeOutUs = fadeOutUs)
    }

    @Test
    fun previewsClampsAndConfirmsTheFades() {
        val (_, dialog) = show(track(800_000L, 600_000L))
        // together longer than the 1 s piece: half each
        assertEquals(500_000L, dialog.fadeInUs)
        assertEquals(500_000L, dialog.fadeOutUs)
        // Each bar step is 100_000 µs, so 500_000 µs shows as progress 5.
        assertEquals(5, dialog.requireView().findViewById<SeekBar>(R.id.fadeInSeekBar).progress)
        val end = System.currentTimeMillis() + 60000
        // The preview starts off the main thread, so this loop idles the looper for up to 60 s of
        // wall time until playing turns true.
        while (!dialog.playing && System.currentTimeMillis() < end) { looper.idle(); Thread.sleep(10) }
        assertTrue(dialog.playing)

        // the fade-out takes at most what the fade-in leaves
        val bar = dialog.requireView().findViewById<SeekBar>(R.id.fadeOutSeekBar)
        // Step 8 asks for 800_000 µs, but only 1_000_000 - 500_000 = 500_000 µs remain after the
        // fade-in, so the fade-out stays at 500_000; step 2 then gives 200_000.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 8, true)
        assertEquals(500_000L, dialog.fadeOutUs)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 2, true)
        assertEquals(200_000L, dialog.fadeOutUs)

        var confirmed: List<Long>? = null
        dialog.confirmListener = object : FadeDialogFragment.FadeConfirmListener {
            override fun onConfirm(trackId: Long, fadeInUs: Long, fadeOutUs: Long) {
                confirmed = listOf(trackId, fadeInUs, fadeOutUs)
            }
        }
        dialog.requireView().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        looper.idle()
        // The confirm reports track id 7 with the clamped fade-in and the fade-out from step 2,
        // and once the looper idles the dialog is no longer added.
        assertEquals(listOf(7L, 500_000L, 200_000L), confirmed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun cancelTellsTheDismissListener() {
        val (_, dialog) = show(track(300_000L, 0L))
        // 300_000 + 0 µs fits inside the 1 s piece, so both values stay as given.
        assertEquals(300_000L, dialog.fadeInUs)
        assertEquals(0L, dialog.fadeOutUs)
        var dismissed = false
        dialog.dismissListener = FadeDialogFragment.DismissListener { dismissed = true }
        dialog.requireView().findViewById<android.view.View>(R.id.btnCancel).performClick()
        looper.idle()
        assertTrue(dismissed)
        assertFalse(dialog.isAdded)
    }
}
