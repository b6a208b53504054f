/*
 * Builds the ringtone page and applies the user's choices. loadItems posts the three sound slot
 * rows and then either a permission placeholder or the contacts grouped by section. Picking a slot
 * or a contact records the target in pendingType or pendingContact. When the selection screen
 * returns a path, applyRingtone resolves it to a uri, sets it for that target, clears
 * pendingContact and reloads the page. Every state event is sent with code 11.
 */
package app.ringtone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.contacts.ContactAudioLoader
import app.contacts.MediaUriResolver
import app.contacts.readRingtoneTitle
import base.BaseViewModel
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.RingtoneSelectionActivity
import bravevel.mp3cutter.musiceditor.model.ContactAudioData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.ClientConfig
import models.DefaultStringWrapper
import models.IntValue
import models.StringTriple
import models.StringWrapper

/**
 * The ringtone page: the phone's ringtone, notification and alarm sounds and the contacts with
 * their ringtones; sets a picked song as one of them.
 */
class RingtoneViewModel : BaseViewModel<RingtoneViewModel.UiState>() {

    companion object {
        /**
         * Set to true once a contacts permission request is denied. It decides which placeholder
         * loadItems shows when the permissions are missing.
         */
        const val KEY = "contacts_permission_requested"
        const val EXTRA_CONTACT_ID = "contact_id"
        const val EXTRA_CONTACT_NAME = "contact_name"
        const val EXTRA_CONTACT_RINGTONE = "contact_ringtone"
    }

    /** One sound slot row; type is a RingtoneManager type. */
    data class ListItemData(
        val type: Int,
        val iconRes: Int,
        val title: String,
        val summary: String = "",
        val showArrow: Boolean = true,
        val visible: Boolean = true
    )

    data class ContactSelection(val contactId: String, val displayName: String?, val ringtoneUri: String?)

    data class RingtoneState(val successMsg: String? = null, val errorMsg: String? = null)

    data class UiState(
        val items: List<Any>? = null,
        val headerData: ListItemData? = null,
        val ringtoneData: ListItemData? = null,
        val contactsData: ListItemData? = null,
        val toastMessage: String? = null,
        val requestPermissions: Boolean? = null,
        val openSettings: Boolean? = null,
        val openContactSearch: Boolean? = null,
        val ringtoneSelection: ListItemData? = null,
        val contactRingtoneSelection: ContactSelection? = null,
        val successMessage: String? = null,
        val errorMessage: String? = null,
        val showFooter: Boolean? = null,
        val isLoading: Boolean? = null
    )

    /**
     * The last list passed to showItems.
     */
    var items: List<Any>? = null
    var pendingRefresh = false

    /** What the selection screen was opened for: a slot type or a contact. */
    private var pendingType = RingtoneManager.TYPE_RINGTONE
    /**
     * When set, the next result applies to this contact instead of the pendingType slot.
     * onItemSelected clears it and onContactSelected sets it.
     */
    private var pendingContact: ContactSelection? = null

    /** The ringtone coroutine reports RingtoneState; the page reads UiState. */
    override fun updateState(event: StateEvent<*>) {
        // The ringtone coroutine reports RingtoneState. It is turned into a UiState that carries
        // only the messages and keeps the same code.
        val content = event.content
        if (content is RingtoneState) {
            super.updateState(StateEvent(UiState(successMessage = content.successMsg, errorMessage = content.errorMsg), event.code))
        } else {
            super.updateState(event)
        }
    }

    fun prefs(context: Context = appcontext.AppContextHolder.appContext): SharedPreferences =
        context.getSharedPreferences("ringtone", Context.MODE_PRIVATE)

    /**
     * Both the contacts read and contacts write permissions are required.
     */
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED

    fun loadItems(context: Context) {
        updateState(StateEvent(slots(context), 11))
        if (!hasPermission(context)) {
            val denied = prefs(context).getBoolean(KEY, false)
            // After a recorded denial, the page shows a ClientConfig item; otherwise it shows a
            // StringTriple. In both cases the contacts are not read.
            showItems(listOf(if (denied) ClientConfig() else StringTriple()))
            return
        }
        updateState(StateEvent(UiState(isLoading = true), 11))
        viewModelScope.launch {
            val contacts = withContext(Dispatchers.IO) { ContactAudioLoader.loadContactAudioData(context) }
            val list = ArrayList<Any>()
            // Contacts in sections A, A and B give [StringWrapper(A), c1, c2, StringWrapper(B),
            // c3, DefaultStringWrapper]. No contacts at all give a single IntValue.
            if (contacts.isEmpty()) {
                list.add(IntValue())
            } else {
                contacts.groupBy { it.section }.forEach { (section, group) ->
                    list.add(StringWrapper(section))
                    list.addAll(group)
                }
                list.add(DefaultStringWrapper())
            }
            // The footer is shown only when there is at least one contact.
            updateState(StateEvent(UiState(isLoading = false, showFooter = contacts.isNotEmpty()), 11))
            showItems(list)
        }
    }

    private fun showItems(list: List<Any>) {
        items = list
        updateState(StateEvent(UiState(items = list), 11))
    }

    /** The three slot rows with the current sound's title. */
    private fun slots(context: Context): UiState {
        fun slot(type: Int, title: Int): ListItemData {
            val uri = RingtoneManager.getActualDefaultRingtoneUri(context, type)
            val name = uri?.let { readRingtoneTitle(context, it.toString()) }
            // A slot with no sound set, or whose title cannot be read, gets an empty summary; the
            // icon is 0.
            return ListItemData(type, 0, context.getString(title), name ?: "")
        }
        // headerData holds the ringtone slot, ringtoneData the notification slot and contactsData
        // the alarm slot.
        return UiState(
            headerData = slot(RingtoneManager.TYPE_RINGTONE, R.string.b_ringtone),
            ringtoneData = slot(RingtoneManager.TYPE_NOTIFICATION, R.string.b_notification),
            contactsData = slot(RingtoneManager.TYPE_ALARM, R.string.b_alarm)
        )
    }

    fun onItemSelected(item: ListItemData) {
        pendingType = item.type
        // Picking a slot drops any contact target, so the next result sets a system sound.
        pendingContact = null
        updateState(StateEvent(UiState(ringtoneSelection = item), 11))
    }

    fun handleItem(item: ListItemData) = onItemSelected(item)

    fun openContactSearch() = updateState(StateEvent(UiState(openContactSearch = true), 11))

    fun requestPermission() = updateState(StateEvent(UiState(requestPermissions = true), 11))

    fun openAppSettings() = updateState(StateEvent(UiState(openSettings = true), 11))

    fun showPermissionDenied() = showItems(listOf(ClientConfig()))

    fun updatePermission(context: Context, granted: Boolean) {
        if (granted) loadItems(context) else showPermissionDenied()
    }

    fun onPermissionResult(context: Context, result: Map<String, Boolean>) {
        // An empty result map counts as a denial.
        val granted = result.isNotEmpty() && result.values.all { it }
        // A denial is stored before the update, so later loadItems calls show the placeholder used
        // after denial.
        if (!granted) prefs(context).edit().putBoolean(KEY, true).apply()
        updatePermission(context, granted)
    }

    /** A contact was picked in the contact search: open the selection screen for it. */
    fun onContactSelected(context: Context, result: ActivityResult) {
        // A result with no data or no contact id is ignored, and pendingContact keeps its earlier
        // value.
        val data = result.data ?: return
        val contactId = data.getStringExtra(EXTRA_CONTACT_ID) ?: return
        val contact = ContactSelection(contactId, data.getStringExtra(EXTRA_CONTACT_NAME), data.getStringExtra(EXTRA_CONTACT_RINGTONE))
        pendingContact = contact
        updateState(StateEvent(UiState(contactRingtoneSelection = contact), 11))
    }

    /** The selection screen returned a song path: set it for the pending slot or contact. */
    fun onRingtoneResult(context: Context, result: ActivityResult) {
        // A cancelled selection or one with no path changes nothing, and the pending target stays
        // set.
        if (result.resultCode != Activity.RESULT_OK) return
        val path = result.data?.getStringExtra(RingtoneSelectionActivity.RESULT_PATH) ?: return
        viewModelScope.launch { applyRingtone(context, path) }
    }

    suspend fun applyRingtone(context: Context, path: String) {
        // The selection screen hands back a file path or a content uri (a file picked in the system picker)
        val uri: Uri? = if (path.startsWith("content:")) Uri.parse(path) else withContext(Dispatchers.IO) { MediaUriResolver.resolve(context, path) }
        val contact = pendingContact
        // The same error string is used when the path cannot be resolved and when setting the
        // system sound fails.
        if (uri == null) {
            updateState(StateEvent(RingtoneState(errorMsg = context.getString(2131951765)), 11))
        } else if (contact != null) {
            // The contact branch passes the current pendingType along and sends no message itself.
            SetContactRingtoneCoroutine(this, context, pendingType, contact.contactId, uri.toString()).run()
        } else if (RingtoneHelper.setRingtone(context, pendingType, uri)) {
            updateState(StateEvent(RingtoneState(successMsg = context.getString(2131951951)), 11))
        } else {
            updateState(StateEvent(RingtoneState(errorMsg = context.getString(2131951765)), 11))
        }
        // The contact target is cleared whatever the outcome, and the page reloads so the slot
        // summaries show the new sound titles.
        pendingContact = null
        loadItems(context)
    }
}
