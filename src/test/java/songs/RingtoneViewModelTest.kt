/*
 * Tests the ringtone screen's view model against fake MediaStore and contacts providers. It covers
 * applying a song path as the default sound of one slot, the rows shown before and after a refused
 * contacts permission, and setting one contact's ringtone. UI states are collected through
 * observeForever. The tests that call the apply and contact steps run inside runBlocking.
 */
package songs

import android.Manifest
import android.content.ContentValues
import android.media.RingtoneManager
import android.provider.ContactsContract
import org.robolectric.RuntimeEnvironment
import app.ringtone.RingtoneViewModel
import app.ringtone.SetContactRingtoneCoroutine
import android.app.Application
import kotlinx.coroutines.runBlocking
import models.ClientConfig
import models.StringTriple
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RingtoneViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun pickedSongBecomesTheDefaultSoundOfTheChosenSlot() = runBlocking {
        // Granted before anything runs, since default sounds are kept in system settings.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val media = Providers.media()
        // Song a is a decoy: the expected uri is b's, so the lookup has to match by path rather
        // than take the first row.
        Providers.addSong(media, "/sdcard/Music/a.mp3", "a")
        val songUri = Providers.addSong(media, "/sdcard/Music/b.mp3", "b")
        val vm = RingtoneViewModel()
        val states = ArrayList<RingtoneViewModel.UiState>()
        vm.state.observeForever { (it.content as? RingtoneViewModel.UiState)?.let(states::add) }
        // Choosing the notification slot, the first argument, decides which default applyRingtone
        // changes; the ringtone slot is checked below to stay unset.
        vm.onItemSelected(RingtoneViewModel.ListItemData(RingtoneManager.TYPE_NOTIFICATION, 0, "n"))

        vm.applyRingtone(app, "/sdcard/Music/b.mp3")

        assertEquals(songUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION))
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        // Only the latest state that carries ringtoneData counts, and its summary must be the
        // song's title.
        assertEquals("b", states.last { it.ringtoneData != null }.ringtoneData!!.summary)
    }

    @Test
    fun withoutContactsPermissionThePermissionRowShows() {
        val vm = RingtoneViewModel()
        vm.loadItems(app)
        // A refused READ_CONTACTS replaces the list rather than adding to it: it still holds
        // exactly one item.
        assertEquals(listOf(StringTriple()), vm.items)
        vm.onPermissionResult(app, mapOf(Manifest.permission.READ_CONTACTS to false))
        assertEquals(listOf(ClientConfig()), vm.items)
    }

    @Test
    fun contactRingtoneChangesOnlyThatContact() = runBlocking {
        val contacts = Providers.contacts()
        val uri = ContactsContract.Contacts.CONTENT_URI
        contacts.insert(uri, ContentValues().apply { put("display_name", "Ann") })
        contacts.insert(uri, ContentValues().apply { put("display_name", "Bob") })

        // Contact id "2" is Bob, because the AUTOINCREMENT table numbers rows 1 and 2 in insert
        // order; Ann, id 1, must keep a null custom_ringtone.
        SetContactRingtoneCoroutine(RingtoneViewModel(), app, RingtoneManager.TYPE_RINGTONE, "2", "content://media/external/audio/media/7").run()

        // Reads every contact back, ordered by _id, into a name-to-ringtone map; generateSequence
        // stops at the first null, when the cursor has no next row.
        val rings = contacts.query(uri, arrayOf("display_name", "custom_ringtone"), null, null, "_id").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toMap()
        }
        assertEquals(mapOf("Ann" to null, "Bob" to "content://media/external/audio/media/7"), rings)
    }
}
