/*
 * Confirms exit from the tracks screen. It logs an event, stops and releases the owner's playback,
 * and posts a task to the loader's handler. Only when shouldFinish is true does it also finish the
 * activity and start ExitCleanupTask on the IO dispatcher in the view model's scope.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.ui.util.AnalyticsTracker
import app.progress.ExitDialog
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder
import app.ringtone.ExitCleanupTask

class ExitActionListener(
    private val owner: AudioTracksFragment,
) : ExitDialog.Callback {
    override fun onConfirm() {
        AnalyticsTracker.get(AppContextHolder.application).track(StringDecoder.decode("", ""))
        owner.stopAndRelease()
        val viewModel = owner.viewModel
        val loader = viewModel.loader
        // The runnable is posted rather than run directly, so it runs later on the handler's
        // looper thread.
        val posted = androidx.core.widget.d(loader, 1)
        loader.handler.post(posted)
        if (owner.shouldFinish) {
            owner.requireActivity().finish()
            val viewModel = owner.viewModel
            viewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = ExitCleanupTask(viewModel, null),
            )
        }
        return
    }
}
