/*
 * Base view model for song lists that share one player (AppConfig) and keep per-list playback
 * positions in PlaybackStorage. PlaybackStorage is tagged with the Source that last wrote it, and
 * each read is honored only when that tag matches this view model's getSource(), so lists with
 * different sources never see each other's positions. playSong starts, pauses or resumes playback
 * and records the playing and last song and index. Player callbacks, a sync broadcast receiver and
 * syncSongIndexes keep the UI's PlayingItem in step. The listener and the receiver are registered
 * at construction and removed in onCleared.
 */
package app.ringtone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.widget.toast.ToastCompat
import androidx.fragment.app.FragmentActivity
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.PlaybackStorage
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import base.BaseViewModel
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import compat.ReceiverCompat
import appcontext.AppContextHolder
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import dialog.SongDialog
import app.util.FileUtils
import player.AppConfig
import state.AudioUiState
import state.PlayingItem
import strings.StringDecoder
import app.ui.util.Analytics
import app.ui.util.DeviceInfo
import app.ui.util.TextFileUtils

abstract class BasePlayerViewModel : BaseViewModel<AudioUiState>(), Player.Listener {

    /**
     * Set to true by playSong and cleared by resetPlayback; pauseIfPlaying pauses only while this
     * is true.
     */
    var playRequested = false
    var playing = false
    /**
     * Path of the song whose dialog showSongDialog opened last; SongSelectionListener reads it
     * back when the dialog returns.
     */
    var currentPath: String? = null
    @get:JvmName("sortStatusValue")
    var sortStatus = SortStatus(StringDecoder.getInstance("", ""), -1)
    var syncReceiver: SyncReceiver? = null

    init {
        // Registration happens in the constructor, so every instance must reach onCleared to leave
        // the player's listeners and to unregister the receiver.
        AppConfig.addListener(this)
        syncReceiver = SyncReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(AudioSyncService.ACTION_SYNC_DONE)
        // API 33 is where Android added the exported and not-exported flags for receivers
        // registered at runtime, so from that level registration goes through ReceiverCompat;
        // older versions register directly.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.register(AppContextHolder.context, syncReceiver, intentFilter)
        } else {
            AppContextHolder.context.registerReceiver(syncReceiver, intentFilter)
        }
    }

    // Reacts to data sync broadcasts by pausing and refreshing the last played item.
    inner class SyncReceiver : BroadcastReceiver() {
        /**
         * The pause comes first because resetPlayback returns early while the player is still
         * playing.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == AudioSyncService.ACTION_SYNC_DONE) {
                pauseIfPlaying()
                resetPlayback()
            }
        }
    }

    override fun onIsPlayingChanged(value: Boolean) {
        val source = getSource()
        // The position counts only if PlaybackStorage was last written under this view model's
        // source; otherwise another list owns it and no event is sent.
        val position: Number? = if (source == PlaybackStorage.source) {
            PlaybackStorage.playingPosition
        } else {
            null
        }
        if (position != null) {
            val intValue = position.toInt()
            // Both true and false re-send the stored playing index with event code 11; the new
            // playing value is not part of the event.
            sendEvent(BaseViewModel.StateEvent(AudioUiState(playingItem = PlayingItem(intValue, null)), 11))
        }
    }

    /**
     * This and the other empty overrides are final, so subclasses cannot react to these player
     * callbacks.
     */
    final override fun onRepeatModeChanged(value: Int) {
    }

    final override fun onTracksChanged(playbackParameters: Tracks) {
    }

    final override fun onIsLoadingChanged(value: Boolean) {
    }

    override fun onCleared() {
        val source = getSource()
        // The shared player is stopped only when this list's playing song is still the player's
        // current path, so clearing one list does not stop playback that another screen started.
        val song = if (source == PlaybackStorage.source) {
            PlaybackStorage.playingSong
        } else {
            null
        }
        val path = song?.path
        if (path != null) {
            if (path == AppConfig.currentPath) {
                AppConfig.stop()
                AppConfig.pendingItem = null
            }
        }
        AppConfig.removeListener(this)
        // unregisterReceiver throws if the receiver is not registered; the exception is printed,
        // and the field is nulled only after a successful unregister.
        try {
            val receiver = syncReceiver
            if (receiver != null) {
                AppContextHolder.context.unregisterReceiver(receiver)
                syncReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onAvailableCommandsChanged(commands: Player.Commands) {
    }

    final override fun onPlayWhenReadyChanged(flag: Boolean, value: Int) {
    }

    final override fun onVolumeChanged(volume: Float) {
    }

    /**
     * Does nothing unless this source has a stored last position and the player is idle; otherwise
     * it clears the flags and the player's path and sends the last position with no previous
     * index.
     */
    fun resetPlayback() {
        val source = getSource()
        val num = if (source == PlaybackStorage.source) {
            PlaybackStorage.lastPosition
        } else {
            null
        }
        if (num == null) {
            return
        }
        if (AppConfig.isPlaying()) {
            return
        }
        this.playRequested = false
        this.playing = false
        AppConfig.currentPath = null
        // Because currentPath was nulled first, the next playSong for the same song no longer
        // matches and calls play rather than resume.
        AppConfig.pause()
        sendEvent(BaseViewModel.StateEvent(AudioUiState(playingItem = PlayingItem(num, null)), 11))
    }

    final override fun onPlaybackStateChanged(value: Int) {
    }

    final override fun onDeviceInfoChanged(error: com.google.android.exoplayer2.DeviceInfo) {
    }

    final override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
    }

    final override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
    }

    open fun playSong(position: Int, song: Song) {
        val path = song.path
        // A missing file ends here with a toast, and the flags and storage stay unchanged.
        if (!FileUtils.fileExists(path)) {
            val context = AppContextHolder.context
            ToastCompat.c(context, false, context.getText(R.string.mergin_title)).d()
            return
        }
        // TextUtils.equals accepts null on either side and treats two nulls as equal.
        val equals = TextUtils.equals(AppConfig.currentPath, song.path)
        this.playing = true
        this.playRequested = true
        // Same song as the player's current one: playback toggles between pause and resume, and
        // the index is re-sent with no previous index.
        if (equals) {
            if (AppConfig.isPlaying()) {
                AppConfig.pause()
            } else {
                AppConfig.resume()
            }
            sendEvent(BaseViewModel.StateEvent(AudioUiState(playingItem = PlayingItem(position, null)), 11))
        } else {
            val str = song.path
            AppConfig.play(str, true)
            val source = getSource()
            // Each write to PlaybackStorage re-stamps source with this view model's Source, and
            // the later source checks compare against that stamp.
            PlaybackStorage.playingSong = song
            PlaybackStorage.source = source
            val source1 = getSource()
            PlaybackStorage.playingPosition = position
            PlaybackStorage.source = source1
            val source2 = getSource()
            // This is read before lastPosition is overwritten, so the event carries the new and
            // the previous index: moving from row 2 to row 5 sends PlayingItem(5, 2), and
            // lastPosition is 5 afterwards.
            val num = if (source2 == PlaybackStorage.source) PlaybackStorage.lastPosition else null
            sendEvent(BaseViewModel.StateEvent(AudioUiState(playingItem = PlayingItem(position, num)), 11))
            val source3 = getSource()
            PlaybackStorage.lastPosition = position
            PlaybackStorage.source = source3
            val source4 = getSource()
            PlaybackStorage.lastSong = song
            PlaybackStorage.source = source4
        }
    }

    final override fun onVideoSizeChanged(videoSize: com.google.android.exoplayer2.video.VideoSize) {
    }

    final override fun onSkipSilenceEnabledChanged(value: Boolean) {
    }

    /**
     * Emits the index as the playing item without touching the player or PlaybackStorage.
     */
    open fun setCurrentIndex(context: Context, position: Int, song: Song) {
        sendEvent(BaseViewModel.StateEvent(AudioUiState(playingItem = PlayingItem(position, null)), 11))
    }

    final override fun onPlaybackSuppressionReasonChanged(value: Int) {
    }

    final override fun onRenderedFirstFrame() {
    }

    open fun showSongDialog(fragmentManager: FragmentActivity, position: Int, song: Song, callback: (Boolean, Song) -> Unit) {
        // Stored so that SongSelectionListener can look up the player position saved for this path
        // once the dialog returns.
        this.currentPath = song.path
        val dialog = SongDialog.show(fragmentManager, song)
        // When SongDialog.show returns null, no listener is attached and callback never runs.
        if (dialog != null) {
            dialog.onSelectListener = SongSelectionListener(callback, this, position)
        }
    }

    fun pauseIfPlaying() {
        val source = getSource()
        val num = if (source == PlaybackStorage.source) PlaybackStorage.lastPosition else null
        // Pauses only if this source has a last position and this view model requested playback,
        // so a sync does not pause playback that was started elsewhere.
        if (num != null && this.playRequested) {
            if (AppConfig.isPlaying()) {
                AppConfig.pause()
            }
        }
    }

    /**
     * Reports player errors to analytics only while the player has a non-empty current path. The
     * detail string joins the file type, the Android release and the device model prefix with
     * underscores, for example type_13_model. Any exception raised while building or logging it is
     * printed and dropped.
     */
    final override fun onPlayerError(error: PlaybackException) {
        try {
            val stringDecoder = StringDecoder.getInstance("", "")
            val str = AppConfig.currentPath
            if (!TextUtils.isEmpty(str)) {
                val sb2 = StringBuilder()
                val curMusicPath = if (str != null) {
                    TextFileUtils.getFileType(str)
                } else {
                    null
                }
                sb2.append(curMusicPath)
                sb2.append('_')
                sb2.append(Build.VERSION.RELEASE)
                sb2.append('_')
                sb2.append(DeviceInfo.getDeviceModelPrefix())
                val sb3 = sb2.toString()
                // Only error codes 3, 200 and 600 are logged, each as two events with the second
                // one carrying the detail string; other codes log nothing.
                when (error.errorCode) {
                    3 -> {
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", ""))
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", "") + sb3)
                    }
                    200 -> {
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", ""))
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", "") + sb3)
                    }
                    600 -> {
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", ""))
                        Analytics.logEvent(StringDecoder.getInstance("", ""), StringDecoder.getInstance("", "") + stringDecoder + StringDecoder.getInstance("", "") + sb3)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rewrites the stored last and playing indexes to where those songs now sit in the list, so
     * positions follow the songs after a reorder or reload. A null or empty list, or storage owned
     * by another source, changes nothing. When a song appears twice the later match wins, and a
     * song that is not found keeps its old index.
     */
    fun syncSongIndexes(list: List<*>?) {
        val source = getSource()
        if (!list.isNullOrEmpty() && source == PlaybackStorage.source) {
            list.forEachIndexed { index, obj ->
                val lastSong = if (source == PlaybackStorage.source) {
                    PlaybackStorage.lastSong
                } else {
                    null
                }
                // The list is untyped, so elements that are not Song are skipped.
                if (lastSong != null && (obj is Song) && obj == lastSong) {
                    PlaybackStorage.lastPosition = index
                    PlaybackStorage.source = source
                }
                val playingSong = if (source == PlaybackStorage.source) {
                    PlaybackStorage.playingSong
                } else {
                    null
                }
                if (playingSong != null && (obj is Song) && obj == playingSong) {
                    PlaybackStorage.playingPosition = index
                    PlaybackStorage.source = source
                }
            }
        }
    }

    final override fun onCues(cues: com.google.android.exoplayer2.text.CueGroup) {
    }

    final override fun onAudioSessionIdChanged(value: Int) {
    }

    final override fun onMediaItemTransition(player: MediaItem?, reason: Int) {
    }

    final override fun onMetadata(metadata: Metadata) {
    }

    final override fun onDeviceVolumeChanged(value: Int, flag: Boolean) {
    }

    final override fun onSurfaceSizeChanged(width: Int, height: Int) {
    }

    final override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {
    }

    /**
     * Names the list this view model serves; every PlaybackStorage read and write is tagged or
     * checked with it.
     */
    abstract fun getSource(): BaseAudioItemView.Source
}
