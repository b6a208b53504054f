package app.ringtone

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SearchResultHandler(val viewModel: AudioSearchOutputAllViewModel, val context: Context) : Function1<List<*>, Unit> {
    override fun invoke(list: List<*>) {
        val title = viewModel.title
        if (title != null) {
            viewModel.viewModelScope.launch(jj.r0_2.b) {
                SearchSongCoroutine(viewModel, context, title).run()
            }
        }
    }
}
