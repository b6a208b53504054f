/*
 * Builds MultiTrackPlayer's timeline from three WAV songs, one overlapping the next and one cut
 * into two pieces. It then plays the timeline against the main looper's clock and checks the song
 * index and positions the progress listener reports partway through. It also checks that playback
 * stops after the total. MultiTrackPlayer is a shared object, so the listener is set and
 * buildTimeline called before play.
 */
package merge

import android.os.Looper
import com.norletix.audioedit.EngineWrapperTest.Companion.writeWav
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import listener.ProgressListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The merge preview: MultiTrackPlayer plays the picked songs as one timeline and reports progress over the total. */
@RunWith(RobolectricTestRunner::class)
class MergePreviewTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun song(name: String, seconds: Int, value: Int) = Song().apply {
        path = writeWav(tmp.newFile("$name.wav"), 44100, 2, 44100 * seconds) { _, _ -> value }.path
        title = name
        duration = seconds * 1000
        generateInstanceId()
    }

    @Test
    fun previewReportsProgressOverTheTotal() {
        val a = song("a", 2, 1000).apply { overlap = 0.5f; hasOverlap = true }
        val b = song("b", 3, 2000).apply { trimSegments = mutableListOf(Song.TrimSegment(0, 1000), Song.TrimSegment(2000, 3000)) }
        val c = song("c", 1, 3000)
        val reports = mutableListOf<LongArray>()
        MultiTrackPlayer.progressListener = object : ProgressListener {
            override fun onProgress(index: Int, positionInSong: Long, songDuration: Long, totalPosition: Long, totalDuration: Long) {
                reports += longArrayOf(index.toLong(), totalPosition, totalDuration)
            }
            override fun onCursorProgress(index: Int, positionInSong: Long, songDuration: Long, totalPosition: Long, totalDuration: Long) {}
        }
        MultiTrackPlayer.buildTimeline(arrayListOf(a, b, c))
        // 2 s + 2 s (trimmed) + 1 s, less the 0.5 s overlap
        assertEquals(4500L, MultiTrackPlayer.getTotalDuration())
        // b starts at 2 - 0.5 = 1.5 s under the end of a, and c starts at 1.5 + 2 = 3.5 s.
        assertEquals(listOf(0L, 1500L, 3500L), listOf(a, b, c).map { it.playTimeInTotal })

        MultiTrackPlayer.play()
        val looper = shadowOf(Looper.getMainLooper())
        // 200 rounds of 10 ms advance the looper clock by 2 s, which falls in b's span from 1.5 s
        // to 3.5 s.
        repeat(200) { looper.idleFor(Duration.ofMillis(10)) }
        assertTrue(MultiTrackPlayer.isPlaying)
        val last = reports.last()
        // about 2 s in (the clock can run ahead while the players' threads wait): the second song plays
        assertEquals(1L, last[0])
        assertTrue(last[1] in 1500L until 3500L)
        assertEquals(4500L, last[2])

        // Another 3 s takes the clock to 5 s, past the 4.5 s total, so playback has ended.
        repeat(300) { looper.idleFor(Duration.ofMillis(10)) }
        assertTrue(!MultiTrackPlayer.isPlaying)
        MultiTrackPlayer.pause()
    }
}
