/*
 * Listens to ExoPlayer events for a PlayerFragment and acts only on playback-state changes; all
 * other callbacks are empty. On end, it refreshes AppConfig, reports a final position equal to the
 * media duration, and stops playback through the owner. On idle, it stops playback only when
 * AppConfig has no current item.
 */
package app.ui

import player.AppConfig
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaMetadata

internal class PlayerListener(private val owner: PlayerFragment) : Player.Listener {

    override fun onDeviceInfoChanged(mediaItem: com.google.android.exoplayer2.DeviceInfo) {

    }

    override fun onMediaItemTransition(timeline: com.google.android.exoplayer2.MediaItem?, reason: Int) {

    }

    override fun onTracksChanged(parameters: Tracks) {

    }


    override fun onIsPlayingChanged(onoff: Boolean) {

    }

    override fun onPlaybackSuppressionReasonChanged(reason: Int) {

    }

    override fun onPlayWhenReadyChanged(ismoving: Boolean, reason: Int) {

    }

    override fun onDeviceVolumeChanged(reason: Int, ismoving: Boolean) {

    }

    override fun onMediaMetadataChanged(playrate: MediaMetadata) {

    }

    override fun onIsLoadingChanged(flag: Boolean) {

    }

    override fun onSkipSilenceEnabledChanged(flag: Boolean) {

    }

    override fun onAudioSessionIdChanged(flag: Int) {

    }

    override fun onVolumeChanged(flag: Float) {
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onAvailableCommandsChanged(audiodata: Player.Commands) {
    }

    override fun onVideoSizeChanged(audiodata: com.google.android.exoplayer2.video.VideoSize) {
    }

    override fun onMetadata(flag: Metadata) {
    }

    override fun onRepeatModeChanged(reason: Int) {

    }

    override fun onPositionDiscontinuity(
        reason2: Player.PositionInfo,
        reason3: Player.PositionInfo,
        reason1: Int,
    ) {

    }

    override fun onPlayerError(error: PlaybackException) {

    }

    override fun onCues(flag: com.google.android.exoplayer2.text.CueGroup) {

    }

    override fun onPlaybackParametersChanged(playrate: PlaybackParameters) {

    }

    override fun onPlaybackStateChanged(state: Int) {
        // The raw constants match Player.STATE_ENDED (4) and Player.STATE_IDLE (1), while
        // buffering (2) and ready (3) pass through untouched.
        when (state) {
            // Playback ended
            4 -> {
                // AppConfig.update is called before the duration and current item are read below.
                AppConfig.update()
                // The duration is divided by 1000, so 185000000 becomes 185000.
                val position = AppConfig.getMediaInfo().durationUs / 1000
                // The listener, if set, gets the full duration as the last argument with 0 and 0L
                // before it, and this happens before stopPlayback.
                AppConfig.listener?.onPositionChanged(AppConfig.currentItem, 0, 0L, position)
                owner.stopPlayback()
            }

            // Player idle
            1 -> {
                // An idle player that still has a current item is left running.
                if (AppConfig.currentItem == null) {
                    owner.stopPlayback()
                }
            }
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {

    }
}
