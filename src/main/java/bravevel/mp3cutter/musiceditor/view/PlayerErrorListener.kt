/*
 * Listens to ExoPlayer events for the selected-songs panel. A change in playing state refreshes
 * the playing row in the panel adapter, and a playback error is reported to Analytics. Every other
 * callback is an empty override. Error reporting depends on AppConfig.currentPath, which
 * PanelSheetCallback clears on collapse, so errors raised while no path is set produce no events.
 */
package bravevel.mp3cutter.musiceditor.view

import android.os.Build
import android.text.TextUtils
import bravevel.mp3cutter.musiceditor.storage.PlaybackStorage as PlayingItemState
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import player.AppConfig
import strings.StringDecoder
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.ui.util.TextFileUtils
import com.google.android.exoplayer2.video.VideoSize

class PlayerErrorListener(val panelManager: SelectedPanelManager) : Player.Listener {
    // Refreshes the row of the playing song when it belongs to the selected list
    override fun onIsPlayingChanged(flag: Boolean) {
        val source = BaseAudioItemView.Source.SOURCE_SELECTED
        // A position is taken only when PlaybackStorage names the selected list as the playing
        // source; positions from other sources index other lists, so they are ignored.
        val position: Int? = if (source == PlayingItemState.source) PlayingItemState.playingPosition else null
        if (position != null) {
            // Passing a payload lets a payload-aware onBindViewHolder update just part of that row
            // instead of rebinding it fully.
            panelManager.adapter.notifyItemChanged(position, StringDecoder.decode("", ""))
        }
    }

    /**
     * These are empty overrides; the panel reacts only to isPlaying changes and errors.
     */
    override fun onRepeatModeChanged(i: Int) {}
    override fun onTracksChanged(value: Tracks) {}
    override fun onIsLoadingChanged(isPlaying: Boolean) {}
    override fun onAvailableCommandsChanged(value: Player.Commands) {}
    override fun onPlayWhenReadyChanged(flag: Boolean, i: Int) {}
    override fun onVolumeChanged(value: Float) {}
    override fun onPlaybackStateChanged(i: Int) {}
    override fun onDeviceInfoChanged(value: com.google.android.exoplayer2.DeviceInfo) {}
    override fun onPositionDiscontinuity(first: Player.PositionInfo, second: Player.PositionInfo, i: Int) {}
    override fun onMediaMetadataChanged(error: MediaMetadata) {}
    override fun onVideoSizeChanged(value: VideoSize) {}
    override fun onSkipSilenceEnabledChanged(flag: Boolean) {}
    override fun onPlaybackSuppressionReasonChanged(i: Int) {}
    override fun onRenderedFirstFrame() {}

    // Reports the playback error together with the file type, Android version and device
    override fun onPlayerError(error: PlaybackException) {
        // An Exception thrown while building or sending the report, for example from
        // getFileExtension or DeviceInfo.describe, is printed instead of propagating into the
        // player's listener dispatch.
        try {
            val tag = StringDecoder.decode("", "")
            val path = AppConfig.currentPath
            // TextUtils.isEmpty covers both null and "", so with no current path nothing at all is
            // logged.
            if (!TextUtils.isEmpty(path)) {
                // The details are the extension, the Android release and the device description,
                // joined by underscores. For example, extension E, release 13 and device D give
                // "E_13_D".
                val details =
                    "${path?.let { TextFileUtils.getFileExtension(it) }}_${Build.VERSION.RELEASE}_${DeviceInfo.describe()}"
                // Codes 3, 200 and 600 each send two events: a short one built around the tag,
                // then one with the details appended. These three branches are built the same way
                // and differ only in their decoded strings.
                when (error.errorCode) {
                    3 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    200 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    600 -> {
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "")
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + StringDecoder.decode("", "") + details
                        )
                    }

                    else -> {
                        // Any other code follows the same two-event pattern. Here, though, the
                        // short event is the prefix plus the tag, and the details are joined with
                        // a literal underscore.
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag
                        )
                        Analytics.logEvent(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + tag + "_" + details
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCues(cueGroup: com.google.android.exoplayer2.text.CueGroup) {}
    override fun onAudioSessionIdChanged(i: Int) {}
    override fun onMediaItemTransition(item: MediaItem?, i: Int) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onDeviceVolumeChanged(i: Int, flag: Boolean) {}
    override fun onSurfaceSizeChanged(first: Int, second: Int) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
}
