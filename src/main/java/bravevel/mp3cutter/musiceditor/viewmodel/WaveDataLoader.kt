/*
 * Sends a track-count UI event holding the song list's size, which is zero for an empty list, on
 * countEvents.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import dev.android.player.framework.data.model.Song

// 发送歌曲数量
internal class WaveDataLoader(private val viewModel: AudioTracksViewModel, private val songs: List<Song>) {
        suspend fun run() {
            viewModel.countEvents.send(
                AudioTracksViewModel.UiEvents.TrackCountEvent(songs.size)
            )
        }
    }
