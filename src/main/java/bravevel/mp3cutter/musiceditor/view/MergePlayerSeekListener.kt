/*
 * Connects a merge seek bar to playback. While dragging, only the track info follows the progress.
 * The shared MultiTrackPlayer seeks once, when the drag stops.
 */
package bravevel.mp3cutter.musiceditor.view

import dev.audio.timeruler.player.mergin.MultiTrackPlayer

class MergePlayerSeekListener(val playerView: AudioMergePlayerView) :
    MergeAudioSeekBar.SeekListener {
    override fun onSeekStart(seekBar: MergeAudioSeekBar) {}
    override fun onSeekStop(seekBar: MergeAudioSeekBar) {
        val players = MultiTrackPlayer.players
        MultiTrackPlayer.seekTo(seekBar.getCurrentProgress())
    }

    override fun onSeekProgress(seekBar: MergeAudioSeekBar, progress: Long) {
        val index: Int = AudioMergePlayerView.defaultIndex
        playerView.updateTrackInfo(progress)
    }
}
