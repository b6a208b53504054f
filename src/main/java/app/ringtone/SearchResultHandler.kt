/*
 * Callback that reruns the search for the view model's current query on the IO dispatcher whenever
 * a list arrives. With no query value it does nothing, and the incoming list itself is not read.
 */
package app.ringtone

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SearchResultHandler(val viewModel: AudioSearchOutputAllViewModel, val context: Context) : Function1<List<*>, Unit> {
    override fun invoke(list: List<*>) {
        val title = viewModel.query.value
        if (title != null) {
            viewModel.viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                SearchSongCoroutine(viewModel, context, title).run()
            }
        }
    }
}
