/*
 * Publishes a contact list through LiveData, either in full or filtered by a case-insensitive name
 * match. Callers fill allContacts and query first; showAll and search then group contacts by
 * section, order the sections, sort each section by name and flatten the result into one list. An
 * empty result is published as isEmpty rather than as items. The nested factory gives
 * ViewModelProvider a way to build this view model.
 */
package app.ringtone

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bravevel.mp3cutter.musiceditor.model.ContactAudioData
import strings.StringDecoder
import comparison.ComparisonUtils
import app.ui.util.Analytics

class ContactListViewModel : ViewModel() {
    /**
     * Each call to showAll or search replaces this value through setValue, so both must run on the
     * main thread.
     */
    val state = MutableLiveData<ContactListState>()
    /**
     * Both methods read this list and never change it.
     */
    var allContacts: List<ContactAudioData> = emptyList()
    /**
     * This value is only copied into queryText; search never updates it.
     */
    var query = ""

    fun showAll() {
        val items = ArrayList<ContactAudioData>()
        if (allContacts.isNotEmpty()) {
            // Both the section keys and the contacts within a section keep their input order until
            // the sorts below reorder them.
            val map = allContacts.groupBy { it.section }
            // one special section is always placed after all the others
            val sortedKeys = map.keys.sortedWith { key1: String, key2: String ->
                if (key1 == StringDecoder.decode("", "") && key2 != StringDecoder.decode("", "")) {
                    1
                } else if (key1 != StringDecoder.decode("", "") && key2 == StringDecoder.decode("", "")) {
                    -1
                } else {
                    // For sections other than the special one, the order is plain case-sensitive
                    // String order, so "Z" sorts before "a".
                    key1.compareTo(key2)
                }
            }
            for (key in sortedKeys) {
                // The map lookup cannot miss, because every key comes from the map itself.
                map[key]?.let { items.addAll(it.sortedWith { o1: ContactAudioData, o2: ContactAudioData -> ComparisonUtils.compareValues(o1.name, o2.name) }) }
            }
            state.value = ContactListState(
                items = items,
                canLoadMore = true,
                queryText = query
            )
        } else {
            // Only isEmpty is set, so items keeps its empty default.
            state.value = ContactListState(
                isEmpty = true,
                canLoadMore = true,
                queryText = query
            )
        }
    }

    fun search(query: String) {
        if (query.isNotEmpty()) {
            // An event is logged only for a non-empty query.
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        val items = ArrayList<ContactAudioData>()
        if (query.isEmpty()) {
            // An empty query shows the full list instead of filtering it.
            showAll()
            return
        }
        val filtered = ArrayList<ContactAudioData>()
        for (contact in allContacts) {
            // This is a substring match, so "an" matches both "Anna" and "Dan".
            if (contact.name.contains(query, ignoreCase = true)) {
                filtered.add(contact)
            }
        }
        if (filtered.isNotEmpty()) {
            val map = filtered.groupBy { it.section }
            // one special section is always placed after all the others
            val sortedKeys = map.keys.sortedWith { key1: String, key2: String ->
                if (key1 == StringDecoder.decode("", "") && key2 != StringDecoder.decode("", "")) {
                    1
                } else if (key1 != StringDecoder.decode("", "") && key2 == StringDecoder.decode("", "")) {
                    -1
                } else {
                    key1.compareTo(key2)
                }
            }
            for (key in sortedKeys) {
                map[key]?.let { items.addAll(it.sortedWith { o1: ContactAudioData, o2: ContactAudioData -> ComparisonUtils.compareValues(o1.name, o2.name) }) }
            }
            // The parameter shadows the field, so queryText takes the stored query, not the search
            // argument.
            state.value = ContactListState(
                items = items,
                canLoadMore = true,
                queryText = this.query
            )
        } else {
            state.value = ContactListState(
                isEmpty = true,
                canLoadMore = true,
                queryText = this.query
            )
        }
    }

    data class ContactListState(
        val isLoading: Boolean = false,
        val items: List<Any> = emptyList(),
        val isEmpty: Boolean = false,
        val isError: Boolean = false,
        val canLoadMore: Boolean = true,
        val queryText: String = ""
    )

    class ContactListViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The result is always a new ContactListViewModel, whatever modelClass asks for, and
            // it is cast to T without a check.
            return ContactListViewModel() as T
        }
    }
}
