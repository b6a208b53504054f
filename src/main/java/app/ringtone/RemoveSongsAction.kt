/*
 * Callback that removes songs from AudioMergeViewModel's merge list, rebuilds the merge player's
 * timeline from the songs that remain and rewinds it to zero, then optionally emits a list-changed
 * event and refreshes the songs.
 */
package app.ringtone

import bravevel.mp3cutter.musiceditor.viewmodel.AudioMergeViewModel
import base.BaseViewModel
import dev.audio.timeruler.player.mergin.MultiTrackPlayer as MergePlayer
import dev.android.player.framework.data.model.Song
import state.AudioUiState

class RemoveSongsAction(val viewModel: AudioMergeViewModel, songs: ArrayList<Song>, val notifyChanged: Boolean) : Function0<Unit> {
    val songs: List<Song> = songs

    override fun invoke() {
        val current = viewModel.songList
        // Reset overlaps for neighbors of removed songs
        for (s in songs) {
            val index = current.indexOf(s)
            if (index != -1) {
                // The song before each removed one loses its overlap, so nothing overlaps onto its
                // new neighbour; a removed first song has no predecessor.
                val before = current.getOrNull(index - 1)
                if (before != null) {
                    before.overlap = 0.0f
                    before.hasOverlap = false
                }
            }
        }
        // Removal comes after the overlap pass because indexOf needs the songs to still be in the
        // list.
        current.removeAll(songs)
        MergePlayer.buildTimeline(current)
        MergePlayer.seekTo(0L)
        if (notifyChanged) {
            viewModel.sendEvent(BaseViewModel.StateEvent(AudioUiState(listChanged = true), 11))
        }
        viewModel.refreshSongs()
    }
}
