/*
 * A search view model over ringtones. Its factory returns a fresh instance for any requested
 * class, cast unchecked.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ringtone.SearchViewModel

/** The search over ringtones. */
class RingtoneSearchViewModel : SearchViewModel() {
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return RingtoneSearchViewModel() as T
        }
    }
}
