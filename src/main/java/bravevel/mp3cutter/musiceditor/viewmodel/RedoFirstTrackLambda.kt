/*
 * Reads the tracks through a shared Ref.ObjectRef when invoked, not when constructed, so it uses
 * whatever state the ref's owner has stored by then.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * Emits the restored track list and then refreshes its first track.
 */
class RedoFirstTrackLambda(
    private val viewModel: AudioTracksViewModel,
    private val stateRef: Ref.ObjectRef<AudioTracksViewModel.TracksState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Throws a null-pointer exception here if tracks is null.
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TracksUpdatedEvent(stateRef.element.tracks!!))
        // Index 0 throws if the list is empty; only the first track is refreshed, even when the
        // list holds several.
        val data = stateRef.element.tracks!![0]
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(data))
    }
}
