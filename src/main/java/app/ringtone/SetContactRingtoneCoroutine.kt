/*
 * Assigns a ringtone URI to one contact through the Contacts provider and reports the outcome to
 * the ringtone view model. The worker does the provider update and throws when it fails. The
 * coroutine runs the worker on the IO dispatcher, then posts either a success or an error state,
 * both with event code 11.
 */
package app.ringtone

import app.ui.util.Analytics
import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.provider.ContactsContract
import android.util.Log
import app.ringtone.RingtoneViewModel.RingtoneState
import base.BaseViewModel.StateEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import strings.StringDecoder

private class SetContactRingtoneWorker(
    private val context: Context,
    private val ringtoneType: Int,
    private val contactId: String,
    private val ringtoneUri: String
) {
    fun run() {
        // If reading the default URI fails, the error is logged and null is used, so the requested
        // URI is then always stored as a custom one.
        val actualDefaultRingtoneUri = try {
            RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType)
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ringtoneType, e)
            e.printStackTrace()
            null
        }

        val defaultUriString = actualDefaultRingtoneUri?.toString()

        // A ringtone equal to the default one is stored as no custom ringtone
        val values = ContentValues().apply {
            // Writing null clears the contact's custom ringtone, so the contact falls back to the
            // system default instead of keeping a copy of it.
            if (ringtoneUri == defaultUriString) {
                put("custom_ringtone", null as String?)
            } else {
                put("custom_ringtone", ringtoneUri)
            }
        }

        val contactsSelectionArgs = arrayOf(contactId)

        val uri = ContactsContract.Contacts.CONTENT_URI
        val selection = ContactsContract.Contacts._ID + " = ?"
        val i = context.contentResolver.update(uri, values, selection, contactsSelectionArgs)
        // No rows updated means no contact matched `contactId`, which is turned into an exception
        // so the caller reports an error.
        if (i <= 0) {
            throw Exception("联系人更新失败，可能联系人不存在")
        }
    }
}

class SetContactRingtoneCoroutine(private val viewModel: RingtoneViewModel, private val context: Context, private val ringtoneType: Int, private val contactId: String, private val ringtoneUri: String) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) { SetContactRingtoneWorker(context, ringtoneType, contactId, ringtoneUri).run() }
            viewModel.updateState(StateEvent(RingtoneState(successMsg = context.getString(2131951951)), 11))
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.updateState(StateEvent(RingtoneState(errorMsg = context.getString(2131951765)), 11))
            Analytics.logEvent("Ringtone", "SetContactRingtoneError")
        }
    }
}
