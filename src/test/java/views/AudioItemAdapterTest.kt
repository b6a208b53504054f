/*
 * Binds songs through AudioItemAdapter in a real RecyclerView on a Robolectric activity. The tests
 * check which row type the listener's source selects, the text the row shows and which listener
 * callbacks its clicks reach. They also check DurationFormatter's edge cases. firstRow builds the
 * list and forces one measure and layout pass, then returns the first child, so each test gets a
 * bound row without waiting for a frame.
 */
package views

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.view.OutputTrimmerAudioItemView
import com.drakeet.multitype.MultiTypeAdapter
import dev.android.player.framework.data.model.Song
import format.DurationFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioItemAdapterTest {

    @Test
    fun outputRowShowsTheSongAndHandsItsMoreClickToTheList() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var more: Pair<Int, Song>? = null
        val listener = object : BaseAudioItemView.ItemListener {
            // The source returned here is expected to pick the row type; the check below wants an
            // OutputTrimmerAudioItemView for it.
            override fun getSource() = BaseAudioItemView.Source.SOURCE_OUTPUT_TRIMMER
            override fun onItemMore(position: Int, song: Song) {
                more = position to song
            }
        }
        // 185_000 ms is 3 min 5 s, so the row must show 03:05.
        val song = Song().apply { title = "Morning take"; path = "/music/a.wav"; duration = 185_000 }
        val row = firstRow(activity, listener, song)
        assertTrue(row is OutputTrimmerAudioItemView)
        assertEquals("Morning take", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("03:05", row.findViewById<TextView>(R.id.tv_duration)!!.text.toString())

        // The more button must hand back the row's position, 0, and the same Song instance, which
        // is checked by identity.
        row.findViewById<android.view.View>(R.id.iv_more)!!.performClick()
        assertEquals(0, more!!.first)
        assertSame(song, more!!.second)
    }

    @Test
    fun pickMultiRowNumbersTheChosenSongAndItsCoverPreviewsUnderTheListsOwnName() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var previewed: Song? = null
        val song = Song().apply { title = "Chosen"; path = "/music/b.wav"; duration = 1_000 }
        // One object implements both listener interfaces, so the pick-multi row can use the
        // selection side for its number.
        val listener = object : BaseAudioItemView.ItemListener, BaseAudioItemView.SelectionItemListener {
            override fun getSource() = BaseAudioItemView.Source.SOURCE_PICK_MULTI
            override fun previewSong(position: Int, song: Song) {
                previewed = song
            }
            // Every song reports selection number 2, which the row must show as its number text;
            // the maximum of 5 is not checked.
            override fun selectionNumber(song: Song): Int? = 2
            override fun getMaxSelectCount() = 5
        }
        val row = firstRow(activity, listener, song)
        assertEquals("2", row.findViewById<TextView>(R.id.tv_number)!!.text.toString())
        // Tapping the cover must call previewSong with the bound song.
        row.findViewById<android.view.View>(R.id.iv_cover)!!.performClick()
        assertSame(song, previewed)
    }

    @Test
    fun durationsPastAnHourShowTheHours() {
        // A negative duration shows as 00:00, and 3_599_999 ms, 1 ms short of an hour, still shows
        // as 59:59. 3_601_000 ms is 1 h 0 min 1 s, which formatDuration shows with an unpadded
        // hour as 1:00:01.
        assertEquals("00:00", DurationFormatter.format(-5))
        assertEquals("59:59", DurationFormatter.format(3_599_999))
        assertEquals("1:00:01", DurationFormatter.formatDuration(3_601_000))
    }

    /** Binds [song] through the real adapter in a list on the activity and returns its row. */
    private fun firstRow(activity: FragmentActivity, listener: BaseAudioItemView.ItemListener, song: Song): android.view.View {
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MultiTypeAdapter().apply {
                register(Song::class.java, AudioItemAdapter(listener))
                items = listOf(song)
            }
        }
        activity.setContentView(recyclerView)
        // measure(0, 0) passes UNSPECIFIED for both sides; the explicit 1080x1920 layout then
        // makes the RecyclerView create and bind its children at once.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 1080, 1920)
        // Child 0 is the only song's row.
        return recyclerView.getChildAt(0)
    }
}
