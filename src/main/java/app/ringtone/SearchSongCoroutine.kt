/*
 * Runs loadSearch with the given title, passing the view model's defaultKeyword as the third
 * argument.
 */
package app.ringtone

import android.content.Context

class SearchSongCoroutine(val viewModel: AudioSearchOutputAllViewModel, val context: Context, val title: String) {
    suspend fun run() {
        val filePath = viewModel.defaultKeyword
        viewModel.loadSearch(context, title, filePath)
    }
}
