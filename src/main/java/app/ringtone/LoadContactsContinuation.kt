package app.ringtone

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.contacts.ContactAudioLoader

/**
 * Loads the contacts in the background, then shows them filtered by the current query,
 * or all of them when there is no query.
 */
suspend fun ContactSearchViewModel.loadContacts(context: Context) {
    try {
        val listContacts = withContext(Dispatchers.IO) {
            ContactAudioLoader.queryContacts(context)
        }
        allContacts = listContacts

        if (query.isNotEmpty()) search(query) else showAllContacts()
    } catch (e: Exception) {
        e.printStackTrace()
        state.value = ContactSearchViewModel.ContactListState(
            isEmpty = true,
            isError = true
        )
    }
}
