package app.ui

import android.view.View
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import player.AppConfig

/**
 * Checks on the caller's dispatcher whether the playing path exists, then, on the main thread,
 * hides the fragment's play container if it does not; the container is never shown here.
 */
class PlayStateUpdater(private val fragment: BaseOutputFragment) {
    suspend fun update() {
        val shown = AppConfig.playingPath?.let { File(it).exists() } ?: false
        withContext(Dispatchers.Main) {
            fragment.apply {
                // Touches the binding only while the fragment is added.
                if (isAdded) {
                    if (!shown) binding.playContainer.visibility = View.GONE
                }
            }
        }
    }
}
