/*
 * Checks that Song objects survive the Intent and Parcel round trip between pick screens. Each
 * copy must keep its instance id, fade, overlap flag and trim segments. An AudioStore restored
 * from the received list must then number and toggle the songs as selected items.
 */
package activities

import android.content.Intent
import android.os.Parcel
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import dev.android.player.framework.data.model.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SongParcelTest {

    /**
     * Builds a 10000 ms song with one trim segment from 1000 to 4000. generateInstanceId sets the
     * instanceId that the copy must keep.
     */
    private fun song(path: String) = Song().apply {
        id = 7
        this.path = path
        title = "a"
        duration = 10_000
        size = 4_000
        fadeIn = 1.5f
        overlap = 2f
        hasOverlap = true
        generateInstanceId()
        trimSegments.add(Song.TrimSegment(1_000, 4_000))
    }

    /** Sends the songs the way the pick screens hand them on: in an Intent, through a Parcel. */
    private fun sendToNextScreen(songs: ArrayList<Song>): ArrayList<Song> {
        val sent = Intent().putParcelableArrayListExtra("songs", songs)
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        // Rewinding to position 0 lets createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0)
        val received = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // The extras are unparcelled lazily, so a class loader that can find Song must be set
        // before the list is read.
        received.setExtrasClassLoader(Song::class.java.classLoader)
        return received.getParcelableArrayListExtra<Song>("songs")!!
    }

    @Test
    fun songsArriveWithTheirEditsAndTheNextScreenKnowsThemAsSelected() {
        val first = song("/music/a.mp3")
        val second = song("/music/b.mp3").apply { trimSegments.clear() }
        val arrived = sendToNextScreen(arrayListOf(first, second))

        val copy = arrived[0]
        assertEquals(first.instanceId, copy.instanceId)
        // The trimmed copy lasts 4000 − 1000 = 3000 ms. The second song, with its segments
        // cleared, keeps its full 10000 ms.
        assertEquals(3_000L, copy.getActualDuration())
        assertEquals(10_000L, arrived[1].getActualDuration())
        assertEquals(1.5f, copy.fadeIn)
        assertTrue(copy.hasOverlap)

        // the pick screen's selection store, restored from what arrived
        val store = AudioStore.Provider.create("", true)
        store.restoreSongs(arrived)
        // The restored songs are numbered from 1 in list order. Toggling the first off leaves only
        // b.mp3 selected and moves it from 2 to 1, so the numbering closes the gap.
        assertEquals(2, store.orderOf(second))
        store.toggle(first)
        assertEquals(listOf("/music/b.mp3"), store.selectedSongs().value.map { it.path })
        assertEquals(1, store.orderOf(second))
        store.clear()
    }
}
