/*
 * Emits a SingleWaveLoadedEvent carrying the index of one track whose waveform finished loading.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

class SingleWaveLoadedLambda(
    private val model: AudioTracksViewModel,
    private val index: Int
) {

    suspend fun invoke() {
        model.events.emit(
            AudioTracksViewModel.TrackEvents.SingleWaveLoadedEvent(index)
        )
    }
}
