/*
 * Reports selected ExoPlayer playback errors to analytics by listening on the player and ignoring
 * every other callback. When an error arrives, onPlayerError checks that the owning fragment is
 * visible and that AppConfig holds a non-empty playing path. It then maps the fragment's activity
 * type to a label and builds a device id from the file extension, Android release and device
 * description. For three specific error codes it logs two analytics events. Any failure inside
 * reporting is swallowed.
 */
package app.ui

import android.os.Build
import android.text.TextUtils
import ck.decode
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.text.CueGroup
import player.AppConfig
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.ui.util.getFileExtension
import com.google.android.exoplayer2.video.VideoSize

/**
 * Holds the fragment so the visibility check and activity type lookup can read its state when an
 * error arrives.
 */
class PlayerErrorReporter(@JvmField val fragment: PlayerFragment) : Player.Listener {
    /**
     * This and the overrides down to onRenderedFirstFrame are empty, so state, track, size and
     * frame changes are ignored here.
     */
    override fun onIsPlayingChanged(flag: Boolean) {

    }

    override fun onRepeatModeChanged(value: Int) {

    }

    override fun onTracksChanged(value: Tracks) {

    }

    override fun onIsLoadingChanged(flag: Boolean) {

    }

    override fun onAvailableCommandsChanged(value: Player.Commands) {

    }

    override fun onPlayWhenReadyChanged(flag: Boolean, value: Int) {

    }

    override fun onVolumeChanged(value: Float) {

    }

    override fun onPlaybackStateChanged(value: Int) {

    }

    override fun onDeviceInfoChanged(value: com.google.android.exoplayer2.DeviceInfo) {

    }

    override fun onPositionDiscontinuity(first: Player.PositionInfo, second: Player.PositionInfo, value: Int) {

    }

    override fun onMediaMetadataChanged(value: MediaMetadata) {

    }

    override fun onVideoSizeChanged(value: VideoSize) {
    }

    override fun onSkipSilenceEnabledChanged(flag: Boolean) {
    }

    override fun onPlaybackSuppressionReasonChanged(value: Int) {
    }

    override fun onRenderedFirstFrame() {
    }

    // Sends selected player errors to analytics together with the content type and device details.
    override fun onPlayerError(error: PlaybackException) {
        try {
            // Errors raised while the fragment is hidden are dropped without logging.
            if (fragment.isVisible) {
                // A null playing path becomes an empty string, and an empty path skips logging
                // entirely.
                var activityUrl = AppConfig.playingPath ?: ""
                if (TextUtils.isEmpty(activityUrl).not()) {
                    // Types 0 to 3 each get their own label, and any other value falls to the
                    // shared else label.
                    var activityType = fragment.getActivityType()
                    var activtiyName = when (activityType) {
                        0 -> {
                            "".decode("")
                        }

                        1 -> {
                            "".decode("")
                        }

                        2 -> {
                            "".decode("")
                        }

                        3 -> {
                            "".decode("")
                        }

                        else -> {
                            "".decode("")
                        }
                    }
                    // Joins the three parts with underscores; for example an extension of mp4,
                    // release 13 and a description X give "mp4_13_X".
                    val id = "${activityUrl.getFileExtension()}_${Build.VERSION.RELEASE}_${DeviceInfo.describe()}"

                    // Only codes 3, 200 and 600 are reported; any other code passes through
                    // without an event.
                    when (error.errorCode) {
                        3 -> {
                            // For each matched code, the first event carries only the activity
                            // label and the second adds the device id.
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                        200 -> {
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                        600 -> {
                            Analytics.logEvent(
                                "".decode(""), "${"".decode("")}${activtiyName}${"".decode("")}"
                            )
                            Analytics.logEvent(
                                "".decode(""),
                                "${"".decode("")}${activtiyName}${"".decode("")}$id"
                            )
                        }
                    }

                }
            }
        } catch (e: Exception) {
            // The exception is printed and not rethrown, so a reporting failure never propagates
            // out of this player callback.
            e.printStackTrace()
        }

    }

    /**
     * Left empty like the rest below, so cue, audio session, media item, metadata, device volume,
     * surface size and playback parameter changes are ignored.
     */
    override fun onCues(value: CueGroup) {
    }

    override fun onAudioSessionIdChanged(value: Int) {
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {

    }

    override fun onMetadata(metadata: Metadata) {

    }

    override fun onDeviceVolumeChanged(value: Int, flag: Boolean) {

    }

    override fun onSurfaceSizeChanged(first: Int, second: Int) {

    }

    override fun onPlaybackParametersChanged(value: PlaybackParameters) {

    }
}
