/*
 * Handles any uncaught exception in a coroutine that carries it in its context by launching
 * `WaveDatasError` in the view model's scope. The exception itself is not inspected.
 */
package app.ringtone

import android.content.Context
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.viewmodel.AudioTracksViewModel
import bravevel.mp3cutter.musiceditor.viewmodel.WaveDatasError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

internal class AudioTracksExceptionHandler(private val viewModel: AudioTracksViewModel, private val context: Context):
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The qualified `this@...context` picks the Android Context field, because the parameter
        // named `context` is the coroutine context.
        viewModel.viewModelScope.launch { viewModel.WaveDatasError(this@AudioTracksExceptionHandler.context) }
    }
}
