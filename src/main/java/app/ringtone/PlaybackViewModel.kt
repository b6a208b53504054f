/*
 * Turns player callbacks into PlaybackState events for the UI and reports playback errors to
 * analytics. onRepeatModeListenerAdded registers it with AudioPlayer, after which that player's
 * callbacks arrive here. Playing changes record the song and save its position, the ended state
 * rewinds to zero, and loading flags pass through a debouncer. Each event fills only the fields
 * that changed. stateKey and currentSong feed the error-report labels.
 */
package app.ringtone

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

import dev.android.player.framework.data.model.Song

import app.progress.PlaybackController
import base.BaseViewModel
import kotlin.jvm.internal.Ref
import player.AppConfig as AudioPlayer
import strings.StringDecoder
import app.ui.util.Analytics
import utils.Debouncer
import app.ui.util.DeviceInfo
import app.ui.util.getFileExtension

class PlaybackViewModel : BaseViewModel<PlaybackViewModel.PlaybackState>(), Player.Listener,
    PlaybackController.Listener {

    /**
     * Builds a fresh PlaybackViewModel and casts it to T, whatever modelClass asks for.
     */
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PlaybackViewModel() as T
    }

    /**
     * Built on a main-looper Handler with a 200L delay; its callback sends a state holding only
     * loading, so the other fields stay null in that event.
     */
    val playbackDebouncer = Debouncer(
        Ref.ObjectRef<Runnable>(),
        Handler(Looper.getMainLooper()),
        200L,
    ) {
        sendEvent(
            BaseViewModel.StateEvent(
                PlaybackState(
                    loading = it
                )
            )
        )
    }

    /**
     * Every field is nullable so each event sets only the fields its sender fills.
     */
    data class PlaybackState(
        var song: Song? = null,
        var playing: Boolean? = null,
        var loading: Boolean? = null,
        var position: Int? = null,
        var label: String? = null
    )

    var songKey: String? = null
    var ready: Boolean = false
    var currentSong: Song? = null

    /**
     * Compared in onPlayerError to choose the label attached to error reports.
     */
    var stateKey = StringDecoder.decode("", "")

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onIsPlayingChanged(isLoading: Boolean) {
        // This overload hands its flag to the debouncer, which sends it as loading.
        playbackDebouncer(isLoading)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean, song: Song) {
        if (isPlaying) {
            // Reads the position under songKey, or an empty key when songKey is null, and stores
            // it under the song's path; a song without a path still becomes currentSong but saves
            // no position.
            val position = AudioPlayer.getPosition(songKey ?: "")
            val path = song.path
            if (path != null) {
                AudioPlayer.positions[path] = position
            }
            currentSong = song
        }
        // The let block returns the callback's song, so the event names that song even when
        // paused.
        sendEvent(BaseViewModel.StateEvent(PlaybackState(song = currentSong.let { song }, playing = isPlaying)))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // 4 is the player's ended state: stop and rewind to the start
        if (playbackState == 4) {
            AudioPlayer.pause()
            // The event resets the shown position to 0 and clears loading.
            AudioPlayer.seekTo(0L, false)
            sendEvent(
                BaseViewModel.StateEvent(
                    PlaybackState(
                        position = 0,
                        loading = false
                    )
                )
            )
        }
    }

    // Reports playback failures, tagged with the current state and the device
    override fun onPlayerError(error: PlaybackException) {
        try {

            // The first decoded key equal to stateKey picks the label; with no match the fallback
            // label is used.
            val stateLabel = when (stateKey) {
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }

            // Joins the song's file extension, the Android release and the device description with
            // underscores; with no current song the template writes null for the extension.
            val deviceInfo =
                "${currentSong?.path?.getFileExtension()}_${Build.VERSION.RELEASE}_${
                    DeviceInfo.describe()
                }"

            // Codes 3, 200 and 600 each log two events, the second adding device info; other codes
            // join device info with a plain "_".
            when (error.errorCode) {
                3 -> {
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode("", "")
                    )
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode(
                            "",
                            ""
                        ) + deviceInfo
                    )
                }

                200 -> {
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode("", "")
                    )
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode(
                            "",
                            ""
                        ) + deviceInfo
                    )
                }

                600 -> {
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode("", "")
                    )
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + StringDecoder.decode(
                            "",
                            ""
                        ) + deviceInfo
                    )
                }

                else -> {
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel
                    )
                    Analytics.logEvent(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode(
                            "",
                            ""
                        ) + stateLabel + "_" + deviceInfo
                    )
                }
            }
        } catch (e: Exception) {
            // An exception while building or logging a report is printed here and does not escape
            // the player callback.
            e.printStackTrace()
        }
    }

    override fun onRepeatModeListenerAdded() {
        // Registers this view model with AudioPlayer so that player's events reach the overrides
        // above.
        AudioPlayer.addListener(this)
    }
}
