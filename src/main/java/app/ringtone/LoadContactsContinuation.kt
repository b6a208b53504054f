package app.ringtone

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.contacts.ContactAudioLoader

/**
 * Loads the contacts in the background, then shows them filtered by the current query,
 * or all of them when there is no query.
 */
suspend fun ContactListViewModel.loadContacts(context: Context) {
    try {
        val listContacts = withContext(Dispatchers.IO) {
            ContactAudioLoader.loadContactAudioData(context)
        }
        allContacts = listContacts

        if (query.isNotEmpty()) search(query) else showAll()
    } catch (e: Exception) {
        e.printStackTrace()
        state.value = ContactListViewModel.ContactListState(
            isEmpty = true,
            isError = true
        )
    }
}
