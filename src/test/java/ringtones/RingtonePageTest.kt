/*
 * Drives the app's ringtone page inside a Robolectric FragmentActivity, using fake contacts
 * providers and a media store filled through Providers, and checks what the page shows and what it
 * writes. Each test first seeds songs and RingtoneManager defaults, then calls host to attach the
 * page with chosen permissions. It then waits through a shared Screens, whose settle idles the
 * main looper and lays out every registered screen until a condition holds. Picks follow the
 * page's start-for-result flow by hand: the test builds the started screen from the recorded
 * intent, taps a row and feeds the result back with receiveResult.
 */
package ringtones

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ringtone.RingtoneViewModel
import app.util.FileUtils
import app.ui.RingtoneFragment
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.ContactSearchActivity
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import songs.Providers

/** The phone's contacts; every column is named as the app asks for it (hidden names stay "" under the stand-in). */
open class NamedContactsProvider(private val names: List<String> = listOf("Ann")) : ContentProvider() {
    /**
     * Returning true tells the framework the provider started, so Robolectric can register it for
     * the contacts authority.
     */
    override fun onCreate() = true
    /**
     * Uri, projection, selection and sort are all ignored, so every query returns a one-column
     * cursor with one row per name, in list order; with the default list that is a single row,
     * Ann.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("")).apply { names.forEach { addRow(arrayOf(it)) } }
    /**
     * Insert and delete do nothing: insert returns no uri and delete reports zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Reports zero rows changed; CleoAndDanProvider overrides this to record the app's writes.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/** Cleo and Dan; keeps each contact's custom ringtone the app writes, by the contact id it names. */
class CleoAndDanProvider : NamedContactsProvider(listOf("Cleo", "Dan")) {
    /**
     * Maps the single selection argument of each update to its custom_ringtone value; a second
     * write with the same argument replaces the first.
     */
    val rings = HashMap<String, String?>()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // The !! and single() throw, failing the test, if the app updates with null values or with
        // anything other than exactly one selection argument.
        rings[args!!.single()] = values!!.getAsString("custom_ringtone")
        return 1
    }
}

/** The ringtone page hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner::class)
class RingtonePageTest {
    /**
     * Parses the blank animation synchronously into Lottie under the key "asset_" each time a test
     * instance is made, before any screen is built.
     */
    init { com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync(adsbilling.AdSlotTest.BLANK_ANIMATION, "asset_") }

    /**
     * Builds a bare FragmentActivity and gives it a MaterialComponents theme so the page's
     * Material widgets can inflate. It grants only the listed permissions and attaches the page,
     * then waits until the page's view model has items.
     */
    private fun host(vararg granted: String): Pair<FragmentActivity, RingtoneFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        // Permissions are granted on the application, so the page's checks see them; with no
        // arguments nothing is granted.
        shadowOf(activity.application).grantPermissions(*granted)
        val page = RingtoneFragment()
        // commitNow creates the page's view before settle starts reading the view model.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // its contacts, or the row that asks for their permission, shown
        settle { page.viewModel?.items != null }
        // The host activity is never added to screens, so settle does not lay it out; texts lays
        // the contacts list out itself.
        return activity to page
    }

    /**
     * JUnit makes a new test instance per test method, so this list of screens starts empty in
     * each test.
     */
    private val screens = Screens()

    private fun settle(done: () -> Boolean) = screens.settle(done)

    /**
     * Gives the name text, then the audio text, of each laid-out contact row, skipping an id a row
     * lacks; one contact Ann whose sound is bell gives ["Ann", "bell"].
     */
    private fun texts(page: RingtoneFragment): List<String> {
        val list = page.binding.rvContacts
        // A measure spec of 0 means UNSPECIFIED with size 0, so the list sizes itself before it is
        // laid out at 1080×1920.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).flatMap { i ->
            listOf(R.id.tv_contact_name, R.id.tv_contact_audio).mapNotNull { list.getChildAt(i).findViewById<TextView>(it)?.text?.toString() }
        }
    }

    /**
     * Alarm and ringtone both default to the song titled bell and the notification slot is left
     * unset, so its summary must be empty. The one contact, Ann, is expected to show bell as its
     * sound.
     */
    @Test
    fun showsTheSlotSoundsAndTheContacts() {
        val media = Providers.media()
        val song = Providers.addSong(media, "/sdcard/Music/bell.mp3", "bell")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, song)
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, song)
        // Registered before host, so the page's first contacts query already reaches this
        // provider.
        Robolectric.setupContentProvider(NamedContactsProvider::class.java, ContactsContract.AUTHORITY)

        val (_, page) = host(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // host's wait can end as soon as items exist, so this waits again until rows are actually
        // laid out.
        settle { texts(page).isNotEmpty() }

        assertEquals("bell", page.binding.alarmItem.binding.tvSummary.text.toString())
        assertEquals("bell", page.binding.ringtoneItem.binding.tvSummary.text.toString())
        assertEquals("", page.binding.notificationItem.binding.tvSummary.text.toString())
        assertEquals(listOf("Ann", "bell"), texts(page))
    }

    /**
     * Song a (added 1) is the notification default and b (added 2) is picked on tab 1. The shown
     * rows must mark only a. Afterwards the notification default is b and the ringtone default is
     * still unset.
     */
    @Test
    fun aSongChosenForTheNotificationSlotOnTheDeviceTabBecomesItsDefault() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val media = Providers.media()
        val a = java.io.File(app.filesDir, "a.mp3").apply { writeBytes(ByteArray(100)) }
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, Providers.addSong(media, a.path, "a", 1))
        val file = java.io.File(app.filesDir, "b.mp3").apply { writeBytes(ByteArray(100)) }
        val song = Providers.addSong(media, file.path, "b", 2)
        // Runs before the page is hosted, so the selection screen opens on already synced songs.
        bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil.sync(app) // as the app's start does
        val (activity, page) = host(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

        // Tapping the slot makes the page start the selection screen for a result; the settle
        // below waits until that start is recorded.
        page.binding.notificationItem.performClick()
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        pickOnSelection(activity, 1, "b") { rows -> assertEquals(listOf("a"), rows.filter(::marked).map { it.getMBinding().tvTitle.text.toString() }) }

        // the slots read again once the song is set
        settle { page.binding.notificationItem.binding.tvSummary.text.toString() == "b" }
        assertEquals("b", page.binding.notificationItem.binding.tvSummary.text.toString())
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION))
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    /** The row's mark of the slot's sound now is shown and has its shape. */
    private fun marked(row: BaseAudioItemView) = row.getMBinding().selectedIndicator.let { it.isShown && it.background != null }

    /**
     * Opens the selection screen the page started, on its [tab], and taps the apply action of the row titled [title];
     * [shown] is called with the rows first.
     */
    private fun pickOnSelection(activity: FragmentActivity, tab: Int, title: String, shown: (List<BaseAudioItemView>) -> Unit = {}): RingtoneSelectionActivity {
        // Taking the recorded start consumes it, so later peeks in the same test see only newer
        // starts.
        val started = shadowOf(activity).nextStartedActivityForResult
        // Added to screens so that each settle lays this screen out at 1080×1920 and its rows get
        // real positions for the tap.
        val selection = Robolectric.buildActivity(RingtoneSelectionActivity::class.java, started.intent).setup().get().also { screens.add(it) }
        val tabs = screens.openTab(selection, tab)
        // Collects rows from every child fragment's rvAudios. It keeps only rows whose window x is
        // 0, which drops a neighbouring page kept aside by the pager and any page still sliding.
        fun rows() = tabs.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvAudios) }
            .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }.filterIsInstance<BaseAudioItemView>()
            .filter { row -> IntArray(2).also(row::getLocationInWindow)[0] == 0 } // on the tab in view, not sliding
        fun row() = rows().firstOrNull { it.getMBinding().tvTitle.text.toString() == title }
        // Waits until the row exists and the pager is idle, so the tap lands where the row rests.
        settle { row() != null && tabs.binding.viewPager.scrollState == androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE }
        shown(rows())
        // Sends real down and up touch events to the middle of the row's extraAction through its
        // window, so the row's own touch handling runs.
        screens.tap(row()!!.getMBinding().extraAction)
        // Applying a pick ends the selection screen, which sets its result code and intent.
        settle { selection.isFinishing }
        // Passes the request's own intent back with the selection screen's result, so the page's
        // activity treats it as the answer to its pending request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        return selection
    }

    /**
     * harbor is the alarm default and must be the only marked row on tab 0. Picking meadow must
     * make it the alarm and leave the ringtone default unset.
     */
    @Test
    fun aSongPickedOnTheOutputsTabBecomesTheAlarm() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // mkdirs makes sure the music directory exists. harbor, created later in the same
        // directory, needs no such call.
        val file = java.io.File(FileUtils.musicDir, "meadow.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        val media = Providers.media()
        val song = Providers.addSong(media, file.path, "meadow")
        val harbor = java.io.File(FileUtils.musicDir, "harbor.mp3").apply { writeBytes(ByteArray(100)) }
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, Providers.addSong(media, harbor.path, "harbor"))
        bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil.sync(app)
        val (activity, page) = host(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

        page.binding.alarmItem.performClick()
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        pickOnSelection(activity, 0, "meadow") { rows ->
            // the alarm's sound now is marked
            assertEquals(listOf("harbor"), rows.filter(::marked).map { it.getMBinding().tvTitle.text.toString() })
        }
        // Waits for the slot's summary to change, which shows the page read the slots again after
        // the result came back.
        settle { page.binding.alarmItem.binding.tvSummary.text.toString() == "meadow" }

        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    /**
     * Dan is chosen on the search screen and fern on tab 1 of the selection screen. Only Dan's
     * custom ringtone must be written, and the phone's ringtone default stays unset.
     */
    @Test
    fun aSongPickedForAContactBecomesThatContactsRingtoneOnly() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val file = java.io.File(app.filesDir, "fern.mp3").apply { writeBytes(ByteArray(100)) }
        val fern = Providers.addSong(Providers.media(), file.path, "fern")
        bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil.sync(app)
        // setupContentProvider returns the registered provider instance, so the test can read its
        // rings afterwards.
        val contacts = Robolectric.setupContentProvider(CleoAndDanProvider::class.java, ContactsContract.AUTHORITY)
        val (activity, page) = host(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

        page.binding.ivSearch.performClick()
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val search = shadowOf(activity).nextStartedActivityForResult
        val searchScreen = Robolectric.buildActivity(ContactSearchActivity::class.java, search.intent).setup().get().also { screens.add(it) }
        val list = searchScreen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_contacts)
        // More than one child means both Cleo and Dan rows are laid out before Dan's row is looked
        // for.
        settle { list.childCount > 1 }
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_contact_name).text.toString() == "Dan" }.performClick()
        // The search screen's result carries the chosen contact back to the page, which then
        // starts the selection screen.
        shadowOf(activity).receiveResult(search.intent, shadowOf(searchScreen).resultCode, shadowOf(searchScreen).resultIntent)
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        pickOnSelection(activity, 1, "fern")
        // The contact write can arrive after the pick returns, so the test polls for the recorded
        // ringtone.
        settle { contacts.rings.isNotEmpty() }

        // The key Dan is the selection argument of the app's update and the value is fern's
        // content uri as a string; exactly one entry means Cleo was left unchanged.
        assertEquals(mapOf("Dan" to fern.toString()), contacts.rings)
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    @Test
    fun withoutContactsPermissionThePermissionRowShows() {
        // Asked once and refused: the page asks no more (a request would name the hidden permission strings) and
        // shows the row that leads to the app's settings.
        RingtoneViewModel().prefs().edit().putBoolean(RingtoneViewModel.KEY, true).apply()
        // No permissions are granted, so the contacts list is expected to hold only the permission
        // row.
        val (activity, page) = host()
        val list = page.binding.rvContacts
        // The contacts list is laid out by hand because the host is not in screens; its first
        // child is the permission row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<TextView>(R.id.btn_open_settings).performClick()
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        // The started intent's data must name this app's package as its scheme-specific part, as
        // in a package: uri for the app's settings page.
        assertEquals(activity.packageName, shadowOf(activity).nextStartedActivity.data!!.schemeSpecificPart)
    }
}
