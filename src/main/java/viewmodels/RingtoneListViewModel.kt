/*
 * A search view model over the ringtone list. Its factory builds a new instance whatever class it
 * is asked for.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ringtone.SearchViewModel

/** The search over the ringtone list. */
class RingtoneListViewModel : SearchViewModel() {
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return RingtoneListViewModel() as T
        }
    }
}
