/*
 * Starts waveform loading for a list of songs and turns the loader's callbacks into events on the
 * view model. invoke hands the song paths to waveDataLoader along with a callback. Each callback
 * launches a coroutine in viewModelScope and forwards one of three things: a single path's
 * completion, progress, or the end of loading. At the end, songs with no usable data are dropped
 * from the selection and every current track is rebuilt. A TracksLoadedEvent is then emitted, with
 * an error message added if any song failed, and finishLoading is called. An exception thrown by
 * load becomes an ErrorMessageEvent.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.scan.WaveDataLoader
import vg.TrackDataHolder

class WaveDataLoadLambda(
    private val context: Context,
    val model: AudioTracksViewModel,
    val songs: List<Song>
) {

    suspend fun invoke() {
        try {
            // The uris list follows the order of songs.
            model.waveDataLoader.load(
                listener = WaveDataLoadCallback(model, songs,context),
                uris = songs.map { it.path }
            )
        } catch (e: Exception) {
            // Any exception from load is reported as an event instead of propagating, and a fixed
            // fallback text is used when the message is null.
            model.events.emit(
                AudioTracksViewModel.TrackEvents.ErrorMessageEvent(
                    e.message ?: "未知错误"
                )
            )
        }
    }

    private class WaveDataLoadCallback(
        val model: AudioTracksViewModel,
        val songs: List<Song>,
        val context: Context
    ) : WaveDataLoader.WaveLoadListener {

        override fun onPathLoaded(index: Int, uri: String) {
            // Plain launch uses viewModelScope's default main dispatcher, so events are emitted
            // there whatever thread the loader calls from.
            model.viewModelScope.launch {
                SingleWaveLoadedLambda(model, index).invoke()
            }
        }

        override fun onLoadFinished(result: WaveDataLoader.WaveLoadResult?) {
            // The result argument is ignored; success is rechecked per path through loadedData.
            model.viewModelScope.launch(Dispatchers.Main) {
                AllWaveLoadedLambda(context, model, songs).invoke()
            }
        }

        override fun onProgress(percent: Float, loadedCount: Int, totalCount: Int) {
            model.viewModelScope.launch {
                WaveLoadProgressLambda(model, percent, loadedCount, totalCount).invoke()
            }
        }

        private class AllWaveLoadedLambda(
            private val context: Context,
            val model: AudioTracksViewModel,
            val songs: List<Song>
        ) {
            suspend fun invoke() {

                // A song counts as loaded only if isAvailable() is true and its left data is
                // non-empty; a null entry counts as failed.
                val loadedSongs = songs.filter { song ->
                    val data = model.waveDataLoader.loadedData(song.path)
                    song.isAvailable() && data?.left?.isNotEmpty() == true
                }

                // For example, 5 songs with 3 loaded gives failedCount 2.
                val failedCount = songs.size - loadedSongs.size

                // 从选中列表中移除未加载的音频
                val removedSongs = songs.filter { it !in loadedSongs }
                // Membership uses Song equality, and only songs from this load are removed from
                // selectionMode.
                model.selectionMode.removeAll(removedSongs.toSet())

                // Every song in currentSongs gets a track with zero start and end times, a
                // timelineOffsetMs of -1 and a trackId equal to its position, matched to the song
                // by instanceId.
                model.currentSongs().mapIndexed { index, song ->
                    TrackDataHolder.TrackItem(
                        filePath = song.path,
                        startTime = 0,
                        endTime = 0,
                        timelineOffsetMs = -1,
                        trackId = index,
                        instanceId = song.instanceId
                    )
                }.forEach {
                    model.updateTrack(it, false)
                }

                // mapNotNull drops songs without data, so waveData can be shorter than
                // currentSongs and its indexes may not line up with it.
                val waveData = model.currentSongs().mapNotNull { song ->
                    model.waveDataLoader.loadedData(song.path)
                }

                // This lookup runs after the updateTrack loop and matches entries by instanceId;
                // songs with no match are left out.
                val trackData = model.currentSongs().mapNotNull { song ->
                   model.trackDataMap.values.find {
                        song.instanceId == it.instanceId
                    }
                }

                // Both branches emit the same TracksLoadedEvent, and a failure only adds an error
                // message carrying the count after it.
                if (failedCount > 0) {
                    model.events.emit(
                        AudioTracksViewModel.TrackEvents.TracksLoadedEvent(
                            songs = model.currentSongs(),
                            waveDatas = waveData,
                            trackDatas = trackData,
                        )
                    )

                    val msg = context.getString(R.string.audio_file_damaged, failedCount.toString())
                    model.events.emit(
                        AudioTracksViewModel.TrackEvents.ErrorMessageEvent(msg)
                    )
                } else {
                    model.events.emit(
                        AudioTracksViewModel.TrackEvents.TracksLoadedEvent(
                            songs = model.currentSongs(),
                            waveDatas = waveData,
                            trackDatas = trackData
                        )
                    )
                }

                // Runs after the events in both branches, so listeners see the loaded tracks
                // before loading ends.
                model.finishLoading()
            }
        }

        private class WaveLoadProgressLambda(
            private val model: AudioTracksViewModel,
            private val percent: Float,
            private val loadedCount: Int,
            private val totalCount: Int
        ) {
            suspend fun invoke() {
                model.events.emit(
                    AudioTracksViewModel.TrackEvents.ProgressEvent(
                        percent = percent,
                        loadedCount = loadedCount,
                        totalCount = totalCount
                    )
                )
            }
        }
    }
}
