/*
 * Wraps one removal event in a suspending block; the track is read from the ref only when run, so
 * any later assignment to the ref decides what is removed.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.audio.timeruler.multitracks.AudioTrackData

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * Emits the removal of the track held by [dataRef].
 */
class RedoRefreshLambda(
    private val viewModel: AudioTracksViewModel,
    private val dataRef: Ref.ObjectRef<AudioTrackData?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The element may be null and is passed on unchecked.
        viewModel.trackEvents.emit(
            AudioTracksViewModel.OutScreenEvents.TrackDataRemoveAction(
                dataRef.element
            )
        )
    }
}
