/*
 * Implements the suspending function type over CoroutineScope, so an instance can be handed to any
 * API expecting such a block; when run, it turns a string resource into an error event for the
 * view model.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context

import kotlinx.coroutines.CoroutineScope

/**
 * Emits the generic preparation error message when preparing audio tracks fails.
 */
class PrepareErrorNotifyLambda(
    private val viewModel: AudioTracksViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is never used; the work runs in whatever coroutine calls invoke.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val message =
            context.getString(bravevel.mp3cutter.musiceditor.R.string.generator_error_message)
        viewModel.errorEvents.emit(AudioTracksViewModel.TrackEvents.ErrorMessageEvent(message))
    }
}
