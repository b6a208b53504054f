package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song

import kotlinx.coroutines.CoroutineScope

/**
 * Re-adds the wave of the song's track and then refreshes the track;
 * does nothing if the track or its wave data cannot be found.
 */
class RedoAddWaveLambda(
    private val viewModel: AudioTracksViewModel,
    private val filePath: String,
    private val song: Song,
    private val trackIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Matches by instanceId and takes the first hit if several share it; no match returns
        // without emitting.
        val trackData = viewModel.trackMap.values.firstOrNull { it.instanceId == song.instanceId } ?: return
        // A null wave read also returns early, so either both events are sent or neither is.
        val waveData = viewModel.waveReader.read(filePath) ?: return
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackAddEvent(song, trackIndex, waveData, trackData))
        viewModel.trackEvents.emit(AudioTracksViewModel.OutScreenEvents.TrackDataRefreshAction(trackData))
    }
}
