/*
 * Holds the ordered list of songs to merge, keeps the shared MultiTrackPlayer timeline matched to
 * that list, and drives an ffmpeg merge of the list. startMerge checks for missing files, free
 * space and overlap before it runs anything. It then calls startSaveCoroutine, which sends the
 * merging state and gives the context to MergeHandler. After that, an IO coroutine passes the
 * songs and titleText to FFmpegExecutor, which reports back through MergeHandler messages. Player
 * callbacks arrive through VolumeListener and PositionListener. Every UI change leaves as a
 * StateEvent holding a MergeUiState with code 11. Adding, removing or re-trimming a song rebuilds
 * the timeline and then restores the playback position and play state.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.delete.dialog.StorageLessRecommenderDialog
import appcontext.AppContextHolder as AppContext
import bravevel.mp3cutter.musiceditor.storage.AudioAllFoldersSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.SyncStateHolder
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import command.AudioCommandBuilder

import dev.android.player.framework.data.model.Song
import dev.audio.ffmpeglib.FFmpegCmd
import dev.audio.timeruler.player.mergin.MultiTrackPlayer
import dev.editor.billing.activity.BillingActivity
import dialog.DeleteConfirmDialog
import dialog.MissingFilesDialog
import base.BaseViewModel.StateEvent
import ext.DialogUtils
import ffmpeg.FFmpegExecutor

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import listener.PlayStateListener
import listener.ProgressListener
import app.util.FileUtils
import state.MergeUiState
import strings.StringDecoder.decode
import app.ui.util.Analytics
import app.ui.util.AnalyticsTracker as MergeLog
import app.ui.util.DeviceInfo
import app.ui.util.TextFileUtils
import util.StorageUtils

import app.ringtone.BasePlayerViewModel
import app.ringtone.ShowMergeErrorCoroutine
import bravevel.mp3cutter.musiceditor.R

/**
 * As a DefaultLifecycleObserver, it must be added to a lifecycle before onCreate, onResume and
 * onPause run; Factory creates it with no arguments.
 */
class AudioMergeViewModel : BasePlayerViewModel(), DefaultLifecycleObserver {
    /**
     * The IO coroutine that runs the ffmpeg merge; cancelMerge cancels it.
     */
    var saveScopeJob: Job? = null
    /**
     * When set, onCreate starts playback once and then clears the flag.
     */
    var pendingRefresh = false
    /**
     * startMerge sets this in its overlap branch to a retry of itself with main set to false.
     */
    var onRemoveAction: (() -> Unit)? = null
    /**
     * Replaced by each startSaveCoroutine call, and cancelled by resetMerge and onCleared.
     */
    var saveJob: Job? = null
    var selectionMode = false
    /**
     * The list that refreshSongs last sent; it is compared against the next list to decide whether
     * to send the list again.
     */
    var songs: List<Song>? = null
    /**
     * Song index from the previous progress callback; playIndex is only sent when the index
     * differs from this value.
     */
    var lastIndex = 0
    var useDefaultSort = false
    var sortKey: String? = null
    /**
     * Set by cancelMerge and handleMergeError; when the finish message arrives, MergeHandler
     * checks it, resets instead of completing, and clears it.
     */
    var isCancelled = false
    /**
     * Set to null in onCleared; after that, isSupportedInput returns false and stopFFmpeg does
     * nothing.
     */
    var ffmpegCallback: FFmpegExecutor? = null
    var explicitFlag = false
    /**
     * The working list in merge order; it is changed in place and passed directly to
     * MultiTrackPlayer.buildTimeline.
     */
    val songList = ArrayList<Song>()
    /**
     * instanceIds in list order, saved after each add and confirmed removal.
     */
    var lastInstanceIds: List<Long> = emptyList()

    val volumeListener = VolumeListener()
    val positionListener = PositionListener()
    var ready = false
    /**
     * Bound to the main looper, so handleMessage, and the view model calls it makes, run on the
     * main thread.
     */
    @SuppressLint("HandlerLeak")
    val mergeHandler = MergeHandler(this, Looper.getMainLooper())

    /**
     * Initializers run in source order, so mergeHandler already exists when the executor is built
     * around it.
     */
    init {
        ffmpegCallback = FFmpegExecutor(mergeHandler)
    }
    /**
     * Output name for the merge; updateTitles appends an extension to whatever text is already
     * here.
     */
    var titleText: String = ""
    var subtitleText: String = ""

    companion object {
        val TAG: String = decode("", "")

        /**
         * Compares instanceId rather than path, so two copies of the same file count as different
         * songs. Tapping the current song toggles play and pause; tapping any other song seeks to
         * that song's start.
         */
        fun togglePlaybackFor(song: Song) {
            val current = MultiTrackPlayer.currentSong
            if (current != null && song.instanceId == current.instanceId) {
                if (MultiTrackPlayer.isPlaying) {
                    MultiTrackPlayer.pause()
                    Analytics.logEvent(decode("", ""), decode("", ""))
                } else {
                    MultiTrackPlayer.play()
                    Analytics.logEvent(decode("", ""), decode("", ""))
                }
            } else {
                MultiTrackPlayer.seekToSongStart(song)
            }
        }

        // Human-readable summary of the merge input, written to the merge log
        fun buildMergeInfo(songs: List<Song?>): String = buildString {
            append(decode("", ""))
            appendLine()

            append(decode("", "") + songs.size)
            appendLine()

            songs.forEachIndexed { index, song ->
                if (song != null) {
                    append(decode("", "") + (index + 1) + "")
                    appendLine()

                    append(decode("", "") + (song.path ?: ""))
                    appendLine()

                    // A negative duration is clamped to zero, then milliseconds become seconds;
                    // for example, 2500 is logged as 2.5.
                    val duration = song.getActualDuration().takeIf { it >= 0L } ?: 0L
                    append(decode("", "") + (duration / 1000f) + '秒')
                    appendLine()

                    append(decode("", "") + song.fadeIn.coerceAtLeast(0f) + '秒')
                    appendLine()

                    append(decode("", "") + song.fadeOut.coerceAtLeast(0f) + '秒')
                    appendLine()

                    // The overlap line is written only for songs that have a following song,
                    // because overlap joins a song to the next one.
                    if (index < songs.size - 1) {
                        append(
                            decode("", "") + if (song.hasOverlap && song.overlap > 0f) song.overlap.toString() + ""
                            else decode("", "")
                        )
                        appendLine()
                    }
                    val segments = song.trimSegments
                    if (segments != null && segments.isNotEmpty()) {
                        append(decode("", ""))
                        appendLine()
                        segments.forEachIndexed { idx, seg ->
                            if (seg != null) {
                                // The segment start in milliseconds is clamped at zero, then
                                // converted to seconds; for example, 1500 becomes 1.5.
                                val segStart = (seg.startTime.takeIf { it >= 0L } ?: 0L) / 1000f
                                val end: Number = seg.endTime.takeIf { it >= segStart } ?: segStart
                                val segEnd = end.toFloat() / 1000f
                                append(
                                    decode("", "") + (idx + 1) + decode("", "") + segStart +
                                            decode("", "") + segEnd + ""
                                )
                                appendLine()
                            }
                        }
                    } else {
                        // Written instead of the segment lines when the song has no trim segments.
                        append(decode("", ""))
                        appendLine()
                    }
                }
            }
        }
    }

    /**
     * Runs after the listener fields are initialized, so the listeners registered on the shared
     * player are never null.
     */
    init {
        MultiTrackPlayer.playStateListener = volumeListener
        MultiTrackPlayer.progressListener = positionListener
        ready = true
    }

    // Appends the output extension derived from the input file types to the output names
    fun updateTitles(songs: List<Song>) {
        // Takes each path's extension in lower case, with an empty string when there is no dot;
        // the set removes duplicates.
        val types = songs
            .map { it.path.substringAfterLast('.', "").lowercase(Locale.ROOT) }
            .toSet()
        // Any of the three listed types forces a fixed extension. A single shared type is kept as
        // it is. A mix of types falls back to a default. For example, a.ogg and b.ogg give the set
        // {ogg}; unless ogg is one of the listed types, both names end in .ogg.
        val fileExt = if (types.any { it == decode("", "") || it == decode("", "") || it == decode("", "") }) {
            decode("", "")
        } else if (types.size == 1) {
            types.first()
        } else {
            decode("", "")
        }
        titleText = titleText.trim() + "." + fileExt
        subtitleText = subtitleText.trim() + "." + fileExt
    }

    /**
     * Runs ffmpeg synchronously on the range 0 to 0.1 of the input, writing into the temp audio
     * directory, and returns whether the run succeeded.
     */
    fun isSupportedInput(path: String, name: String): Boolean {
        val out = FileUtils.tempAudioDir + name
        val cmd = AudioCommandBuilder.build(path, arrayOf(floatArrayOf(0f, 0.1f)), out, "")
        return if (ffmpegCallback != null) FFmpegExecutor.execute(cmd) else false
    }

    /**
     * main is true for a merge the user starts; only then are analytics logged and useDefaultSort
     * refreshed. The retry stored in onRemoveAction passes false. Only the last branch launches
     * ffmpeg; every other branch either resets or waits on a dialog or another screen.
     */
    fun startMerge(context: Context, songs: List<Song>, main: Boolean) {
        val app = AppContext.application
        MergeLog.getInstance(app).log(decode("", ""))
        isCancelled = false

        val sortedData = sortLabel()
        if (main) {
            if (hasOverlap()) {
                Analytics.logEvent(decode("", ""), sortedData + decode("", ""))
            } else {
                Analytics.logEvent(decode("", ""), sortedData + decode("", ""))
            }
            useDefaultSort = hasOverlap()
            Analytics.logEvent(decode("", ""), decode("", ""))
        }
        MergeLog.getInstance(app).log(decode("", ""))
        if (songs.any { it.fadeIn > 0f }) {
            MergeLog.getInstance(app).log(decode("", ""))
        }
        if (songs.any { it.fadeOut > 0f }) {
            MergeLog.getInstance(app).log(decode("", ""))
        }
        if (songs.any { it.overlap > 0f }) {
            MergeLog.getInstance(app).log(decode("", ""))
        }

        // An empty list resets the merge UI straight away.
        if (songs.isEmpty()) {
            MergeLog.getInstance(app).log(decode("", ""))
            resetMerge()
        } else {
            // When some files are missing, the merge stops. After the dialog confirms, those songs
            // are removed from songList and the timeline is rebuilt. The merge state is reset only
            // if every file was missing; the merge is not restarted automatically.
            val deleted = songs.filter { !it.isAvailable() }
            if (deleted.isNotEmpty()) {
                MergeLog.getInstance(app).log(decode("", "") + deleted.size + "")
                AudioSyncService.controller.start(context)
                MultiTrackPlayer.pause()
                val allDeleted = deleted.size == songs.size
                MissingFilesDialog.show(context, deleted, allDeleted, {
                    songList.removeAll(deleted.toSet())
                    MultiTrackPlayer.buildTimeline(songList)
                    refreshSongs()
                    updateCanMerge()
                    if (allDeleted) resetMerge()
                }, {})
            } else {
                // The log-building and logging failures are caught separately, so a bad entry
                // never stops the merge.
                try {
                    val info = buildMergeInfo(songs)
                    try {
                        MergeLog.getInstance(app)?.log(info)
                    } catch (e: Exception) {
                        Log.e(TAG, decode("", ""), e)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, decode("", ""), e)
                }
                MergeLog.getInstance(app).log(decode("", ""))

                // runBlocking holds the calling thread while the space check runs on the IO
                // dispatcher. The check measures songList, not the songs argument.
                val permission = DeviceInfo.storagePath()
                // With storage access granted, stop when there is not enough free space
                val lowStorage = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED &&
                        !runBlocking(Dispatchers.IO) { StorageUtils.hasEnoughSpace(songList) }
                // Without the storage permission, lowStorage is false and the merge goes ahead
                // without a space check.
                if (lowStorage) {
                    MergeLog.getInstance(app).log(decode("", ""))
                    if (context is Activity) {
                        StorageLessRecommenderDialog.newInstance(context)
                    }
                    resetMerge()
                } else if (hasOverlap()) {
                    // Overlap needs the paid version: merge again once the billing page is done
                    MergeLog.getInstance(app).log(decode("", ""))
                    // Captures this context and song list so that the same merge can be run again
                    // later.
                    onRemoveAction = { startMerge(context, songs, false) }
                    val pageName = decode("", "")
                    val intent = Intent(context, BillingActivity::class.java)
                    intent.putExtra("", false)
                    intent.putExtra("", pageName)
                    context.startActivity(intent)
                    Analytics.logEvent(decode("", ""), decode("", ""))
                } else {
                    MergeLog.getInstance(app).log(decode("", ""))
                    // Only prints the throwable, so an exception in the merge coroutine does not
                    // crash the app.
                    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                        throwable.printStackTrace()
                    }
                    AudioAllFoldersSyncService.launcher.start(app)
                    MergeLog.getInstance(app).log(decode("", ""))
                    MultiTrackPlayer.pause()
                    MergeLog.getInstance(app).log(decode("", ""))
                    // Runs before the merge is launched, so MergeHandler already holds the context
                    // when the first ffmpeg message arrives.
                    startSaveCoroutine(context)
                    saveScopeJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                        // The extension is appended on the IO thread, just before titleText is
                        // passed as the output name.
                        updateTitles(songs)
                        ffmpegCallback?.merge(context, songs, titleText)
                    }
                }
            }
        }
    }

    /**
     * Checks the same thing as hasOverlap, but without the w0.i() condition.
     */
    fun containsOverlap(): Boolean = songList.any { it.hasOverlap }

    /**
     * A null or unmatched sortKey falls through to the else label.
     */
    fun sortLabel(): String = when (sortKey) {
        decode("", "") -> decode("", "")
        decode("", "") -> decode("", "")
        decode("", "") -> decode("", "")
        decode("", "") -> decode("", "")
        decode("", "") -> decode("", "")
        else -> decode("", "")
    }

    /**
     * Sends merging=false with restart=true and cancels saveJob; saveScopeJob is left running
     * here.
     */
    fun resetMerge() {
        ready = true
        sendEvent(StateEvent(MergeUiState(merging = false, restart = true), 11))
        saveJob?.cancel()
        saveJob = null
    }

    /**
     * Sets isCancelled, launches the failure flow, and maps the ffmpeg status to a message used
     * only for analytics and the log; codes not listed get the default text.
     */
    fun handleMergeError(code: Int, context: Context) {
        isCancelled = true
        launchTask { onMergeFailed(context) }
        val msg = when (code) {
            -1 -> decode("", "")
            5 -> decode("", "")
            22 -> decode("", "")
            11 -> decode("", "")
            12 -> decode("", "")
            else -> decode("", "")
        }
        Analytics.logEvent(decode("", ""), msg)
        MergeLog.getInstance(AppContext.application).log(decode("", "") + code + "  " + msg)
    }

    /**
     * CoroutineStart.UNDISPATCHED runs the body on the calling thread before launch returns, so
     * contextRef is set at once. Both startMerge and MergeHandler's start message call this
     * method.
     */
    fun startSaveCoroutine(context: Context) {
        sendEvent(StateEvent(MergeUiState(merging = true, restart = false), 11))
        saveJob?.cancel()
        saveJob = null
        saveJob = viewModelScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            mergeHandler.contextRef = WeakReference(context)
        }
    }

    fun updateCanMerge() {
        sendEvent(StateEvent(MergeUiState(canMerge = canMerge()), 11))
    }

    fun hasOverlap(): Boolean {
        return !w0.i() && songList.any { it.hasOverlap }
    }

    /**
     * Merging needs at least two songs.
     */
    fun canMerge(): Boolean {
        return songList.size >= 2
    }

    /**
     * isFull and hasMore both use the limit of 50 songs and are always opposites; for example, 50
     * songs give isFull=true and hasMore=false.
     */
    fun refreshSongs() {
        val count = songList.size
        val isFull = count >= 50
        val sorted = songList.toList()
        val prev = songs
        // The list is only sent again when its content changed
        val sortChanged = if (prev != null && prev.size == sorted.size) {
            prev.zip(sorted).any { (a, b) -> a.path != b.path && a.id != b.id }
        } else {
            true
        }
        val hasMore = songList.size < 50

        sendEvent(
            StateEvent(
                MergeUiState(
                    songs = if (sortChanged) sorted else null,
                    selectionMode = selectionMode,
                    selected = count,
                    isFull = isFull,
                    hasMore = hasMore,
                    canMerge = canMerge()
                ), 11
            )
        )
        if (sortChanged) songs = sorted
    }

    /**
     * An instanceId of 0 means none has been assigned yet, so one is generated; this lets the same
     * file appear more than once. The position and play state are read before the list changes so
     * they can be restored after the timeline is rebuilt.
     */
    fun addSongs(newItems: ArrayList<Song>) {
        newItems.forEach { s ->
            if (s.instanceId == 0L) s.generateInstanceId()
        }
        val currentItems = songList
        val wasEmpty = currentItems.isEmpty()
        val position = MultiTrackPlayer.totalPosition
        val wasPlaying = MultiTrackPlayer.isPlaying
        currentItems.addAll(newItems)

        refreshSongs()
        // A list that was empty has no earlier position, so the seek back is skipped.
        if (wasEmpty) {
            MultiTrackPlayer.buildTimeline(currentItems)
        } else {
            MultiTrackPlayer.buildTimeline(currentItems)
            MultiTrackPlayer.seekTo(position)
        }
        updateCanMerge()
        if (wasPlaying) {
            MultiTrackPlayer.play()
        } else {
            MultiTrackPlayer.pause()
        }
        lastInstanceIds = currentItems.map { it.instanceId }
    }

    /** A song picked from the merge screen's add button joins the list. */
    fun addSong(song: Song) = addSongs(arrayListOf(song))

    /**
     * Does nothing when fm is null; the song is removed only after the confirm dialog runs
     * onConfirm.
     */
    fun removeSong(fm: FragmentManager?, song: Song) {
        if (fm != null) {
            val dialog = DeleteConfirmDialog()
            val bundle = Bundle()
            bundle.putString(decode("", ""), song.title ?: "")
            dialog.arguments = bundle
            dialog.onConfirm = onConfirm@{
                try {
                    val playing = MultiTrackPlayer.currentSong
                    val currentPos = MultiTrackPlayer.currentPlayer?.currentPosition ?: 0L
                    var wasPlaying = MultiTrackPlayer.isPlaying
                    val items = songList
                    // Matched by instanceId, so only this copy is removed when the same file
                    // appears twice.
                    val index = items.indexOfFirst { it.instanceId == song.instanceId }
                    if (index == -1) return@onConfirm
                    items.removeAt(index)
                    // When the last song goes, only the list is refreshed and every later step is
                    // skipped.
                    if (items.isEmpty()) {
                        refreshSongs()
                        return@onConfirm
                    }
                    // The previous song may not overlap more than its new neighbour allows
                    if (index > 0) {
                        val prevSong = items[index - 1]
                        // index < size means the removed song had a successor, which now sits at
                        // index. For example, removing B from [A,B,C] with A.overlap 5, A lasting
                        // 4 s and C lasting 10 s caps A.overlap at 4.
                        if (index < items.size) {
                            val nextSong = items[index]
                            val min = minOf(
                                prevSong.getActualDuration() / 1000f,
                                nextSong.getActualDuration() / 1000f
                            )
                            prevSong.overlap = minOf(prevSong.overlap, min)
                            prevSong.hasOverlap = prevSong.overlap > 0f
                        } else {
                            prevSong.overlap = 0f
                            prevSong.hasOverlap = false
                        }
                    }
                    // If another song was playing, the playlist is rebuilt around it and playback
                    // seeks back to the same spot. That song is found by path, so the first copy
                    // with that path is the one chosen.
                    if (playing != null) {
                        if (playing.instanceId != song.instanceId) {
                            MultiTrackPlayer.setPlaylist(items, playing)
                            val playingIndex = items.indexOfFirst { it.path == playing.path }
                            if (playingIndex != -1) {
                                MultiTrackPlayer.seekInSong(playingIndex, currentPos)
                            }
                        } else if (items.isNotEmpty()) {
                            // If the removed song was playing and was last in the list, playback
                            // moves to the first song and stays paused. Otherwise the song that
                            // followed it, now at index, becomes current.
                            if (index == items.size) {
                                MultiTrackPlayer.setPlaylist(items, items[0])
                                wasPlaying = false
                            } else {
                                MultiTrackPlayer.setPlaylist(items, items[index.coerceAtMost(items.size - 1)])
                            }
                        }
                    }
                    updateCanMerge()
                    refreshSongs()
                    Analytics.logEvent(decode("", ""), decode("", ""))
                    lastInstanceIds = items.map { it.instanceId }
                    // Puts back the play state captured before the removal.
                    if (!wasPlaying) {
                        MultiTrackPlayer.pause()
                    } else {
                        MultiTrackPlayer.play()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Analytics.logException(e)
                }
            }
            try {
                DialogUtils.showSafely(fm, dialog)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancels the coroutine and sets isCancelled before stopping ffmpeg, so the finish message
     * that ffmpeg sends resets the UI instead of completing the merge.
     */
    fun cancelMerge() {
        MergeLog.getInstance(AppContext.application).log(decode("", ""))
        saveScopeJob?.cancel()
        isCancelled = true
        stopFFmpeg()
        resetMerge()
    }

    /**
     * syncing is true only between MergeHandler's start and finish messages, so cancel is sent
     * only while ffmpeg is running.
     */
    fun stopFFmpeg() {
        if (!mergeHandler.syncing) return
        ffmpegCallback?.also { FFmpegCmd.cancel() }
    }

    override fun getSource(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_MERGE

    /**
     * Ignores the context and position and toggles playback for the song.
     */
    override fun setCurrentIndex(context: Context, position: Int, song: Song) {
        togglePlaybackFor(song)
    }

    override fun playSong(index: Int, song: Song) {
        throw NullPointerException()
    }

    /**
     * SyncStateHolder is shared: each cleared model decrements pendingCount, and when the count
     * reaches zero or below, the shared states are cleared and the count is set back to zero.
     * Removing all handler messages stops queued ffmpeg reports from reaching this cleared model.
     */
    override fun onCleared() {
        super.onCleared()
        saveJob?.cancel()
        saveJob = null
        if (--SyncStateHolder.pendingCount <= 0) {
            SyncStateHolder.resultState.value = null
            SyncStateHolder.progressState.value = null
            SyncStateHolder.pendingCount = 0
        }
        mergeHandler.removeCallbacksAndMessages(null)
        ffmpegCallback = null
        MultiTrackPlayer.playStateListener = null
        MultiTrackPlayer.progressListener = null
    }

    /**
     * Registers this model's listeners on the shared player each time the owner resumes, replacing
     * any listeners set there before.
     */
    override fun onResume(owner: LifecycleOwner) {
        MultiTrackPlayer.playStateListener = volumeListener
        MultiTrackPlayer.progressListener = positionListener
    }

    /**
     * When explicitFlag is set, it overrides sortKey before the sort analytics are logged.
     * refreshSongs then sends the first list state.
     */
    override fun onCreate(owner: LifecycleOwner) {
        if (explicitFlag) {
            sortKey = decode("", "")
        }
        sortKey?.let {
            when (it) {
                decode("", "") -> Analytics.logEvent(decode("", ""), decode("", ""))
                decode("", "") -> Analytics.logEvent(decode("", ""), decode("", ""))
                decode("", "") -> Analytics.logEvent(decode("", ""), decode("", ""))
                decode("", "") -> Analytics.logEvent(decode("", ""), decode("", ""))
                decode("", "") -> Analytics.logEvent(decode("", ""), decode("", ""))
            }
        }
        refreshSongs()
        if (pendingRefresh) {
            MultiTrackPlayer.play()
            pendingRefresh = false
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (MultiTrackPlayer.isPlaying) {
            MultiTrackPlayer.pause()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * onProgress forwards only while the player is not seeking, and onCursorProgress forwards only
     * while it is seeking, so only one of them feeds the UI at a time. delay, remaining, progress
     * and duration map to playProgress, secondProgress, playDuration and bufferedDuration.
     */
    inner class PositionListener : ProgressListener {
        override fun onProgress(index: Int, delay: Long, remaining: Long, progress: Long, duration: Long) {
            if (!MultiTrackPlayer.seeking) {
                Log.i(
                    decode("", ""),
                    decode("", "") + index + decode("", "") + delay + decode("", "") + remaining +
                            decode("", "") + progress + decode("", "") + duration
                )
                if (index != lastIndex) {
                    sendEvent(StateEvent(MergeUiState(playProgress = delay, secondProgress = remaining, playIndex = index, playDuration = progress, bufferedDuration = duration), 11))
                } else {
                    sendEvent(StateEvent(MergeUiState(playProgress = delay, secondProgress = remaining, playDuration = progress, bufferedDuration = duration), 11))
                }
                lastIndex = index
            }
        }

        override fun onCursorProgress(index: Int, delay: Long, remaining: Long, progress: Long, duration: Long) {
            if (MultiTrackPlayer.seeking) {
                if (index != lastIndex) {
                    sendEvent(StateEvent(MergeUiState(playProgress = delay, secondProgress = remaining, playIndex = index, playDuration = progress, bufferedDuration = duration), 11))
                } else {
                    sendEvent(StateEvent(MergeUiState(playProgress = delay, secondProgress = remaining, playDuration = progress, bufferedDuration = duration), 11))
                }
                lastIndex = index
            }
        }
    }

    /**
     * Copies the edited song's trim segments onto the list entry with the same instanceId. It then
     * fits that entry's fades and both neighbouring overlaps to the new length and rebuilds the
     * timeline. Exceptions are logged, not thrown.
     */
    fun updateSong(song: Song) {
        val songs = songList
        try {
            val updatedIndex = songs.indexOfFirst { it.instanceId == song.instanceId }
            if (updatedIndex == -1) return

            val currentPlayer = MultiTrackPlayer.currentPlayer
            val currentPos = currentPlayer?.getTotalPosition() ?: 0L
            val playing = MultiTrackPlayer.currentSong

            val originalSong = songs.getOrNull(updatedIndex) ?: return
            val oldDuration = originalSong.getActualDuration() / 1000f
            originalSong.trimSegments = song.trimSegments
            val newDuration = song.getActualDuration() / 1000f

            // When the length did not change, rebuilding the timeline and restoring the overall
            // position is enough.
            if (newDuration == oldDuration) {
                val result = MultiTrackPlayer.totalPosition
                MultiTrackPlayer.buildTimeline(songs)
                MultiTrackPlayer.seekTo(result)
                MultiTrackPlayer.pause()
                refreshSongs()
                return
            }

            // Fades may not be longer than the trimmed song
            val fadeIn = originalSong.fadeIn
            val fadeOut = originalSong.fadeOut
            val sumFades = fadeIn + fadeOut
            if (sumFades > 0f && sumFades > newDuration) {
                // For example, fadeIn 3 and fadeOut 2 on a song trimmed to 4 s give scale 0.8, so
                // the fades become 2.4 and 1.6.
                val scale = newDuration / sumFades
                if (fadeIn > 0f) originalSong.fadeIn = fadeIn * scale
                if (fadeOut > 0f) originalSong.fadeOut = fadeOut * scale
            }

            val prevSong = songs.getOrNull(updatedIndex - 1)
            val nextSong = songs.getOrNull(updatedIndex + 1)

            // prevOverlap overlaps into this song; currentOverlap overlaps this song into the next
            // one.
            val prevOverlap = if (prevSong != null && prevSong.hasOverlap) prevSong.overlap else 0f
            val currentOverlap = if (originalSong.hasOverlap) originalSong.overlap else 0f

            // When both overlaps exist and together exceed the new length, both are scaled by the
            // same ratio. For example, 3 and 3 on a 4 s song become 2 and 2. Otherwise each is
            // capped: the previous overlap by the previous song's own length, and the current one
            // by the next song's length, or 0 when this song is last.
            if (prevOverlap > 0f && currentOverlap > 0f) {
                val overlapSum = prevOverlap + currentOverlap
                if (overlapSum > newDuration) {
                    val ratio = newDuration / overlapSum
                    val newPrev = prevOverlap * ratio
                    val newCurrent = currentOverlap * ratio
                    if (prevSong != null) {
                        prevSong.overlap = newPrev
                        prevSong.hasOverlap = newPrev > 0f
                    }
                    originalSong.overlap = newCurrent
                    originalSong.hasOverlap = newCurrent > 0f
                } else {
                    prevSong!!.overlap = minOf(prevSong.getActualDuration() / 1000f, prevOverlap)
                    prevSong.hasOverlap = prevSong.overlap > 0f
                    val min = minOf(if (nextSong != null) nextSong.getActualDuration() / 1000f else 0f, currentOverlap)
                    originalSong.overlap = min
                    originalSong.hasOverlap = min > 0f
                }
            } else {
                // With only one side overlapping, the previous overlap is also capped by the new
                // length. This song's overlap is capped by the new length and by the next song's
                // length, and drops to 0 when this song is last.
                if (prevSong != null && prevSong.hasOverlap) {
                    prevSong.overlap = minOf(prevSong.getActualDuration() / 1000f, minOf(newDuration, prevOverlap))
                    prevSong.hasOverlap = prevSong.overlap > 0f
                }
                if (originalSong.hasOverlap) {
                    originalSong.overlap = minOf(
                        newDuration,
                        minOf(if (nextSong != null) nextSong.getActualDuration() / 1000f else 0f, currentOverlap)
                    )
                    originalSong.hasOverlap = originalSong.overlap > 0f
                }
            }

            MultiTrackPlayer.buildTimeline(songs)
            // An edited song that was playing restarts from its start; otherwise the song that was
            // playing is sought back to the earlier total position. Playback is paused in both
            // cases.
            if (playing != null && song.instanceId == playing.instanceId) {
                MultiTrackPlayer.seekToSongStart(song)
            } else {
                MultiTrackPlayer.seekToSong(playing, currentPos)
            }
            MultiTrackPlayer.pause()

            sendEvent(StateEvent(MergeUiState(removePreview = true), 11))

            refreshSongs()
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logException(e)
        }
    }

    /**
     * Forwards every play or pause change from the player as an isPlaying state.
     */
    inner class VolumeListener : PlayStateListener {
        override fun onPlayStateChanged(playing: Boolean) {
            sendEvent(StateEvent(MergeUiState(isPlaying = playing), 11))
        }
    }

    /** The merged file ffmpeg wrote, and the name it is saved under in the merge folder. */
    var sourcePath: String = ""
    /**
     * File name for the saved result, set in onMergeCompleted.
     */
    var targetFileName: String = ""
    var tempPath: String = ""
    var outputPath: String? = null
    var hasMerged = false
    var isFirstSave = true
    var isDirty = false
    var wasPlaying = false
    var sortMode = false

    fun getSaveTitle(): String = titleText

    /**
     * Runs the space check on the calling thread.
     */
    fun isStorageFull(): Boolean = !StorageUtils.hasEnoughSpace(songList)

    /**
     * Takes the output path from the executor, or tempPath when there is none. The saved name
     * comes from the first song's path converted to a supported extension inside mergeDir, and
     * only the file-name part of FileUtils.uniqueFilePath is kept. An empty list falls back to
     * sourcePath.
     */
    suspend fun onMergeCompleted(context: Context) {
        sourcePath = ffmpegCallback?.outputPath ?: tempPath
        val first = songList.firstOrNull()?.path ?: sourcePath
        val original = FileUtils.mergeDir + TextFileUtils.buildConvertedFileName(FileUtils.extensionAliases, FileUtils.supportedExtensions, first)
        targetFileName = File(FileUtils.uniqueFilePath(context.getString(R.string.file_name_temp), original)).name
        EditorFinishCoroutine(this, mergeHandler, context)
    }

    /**
     * Called from handleMergeError through launchTask to show the merge error.
     */
    suspend fun onMergeFailed(context: Context) {
        ShowMergeErrorCoroutine(this, context).run()
    }

    /**
     * Returns a new AudioMergeViewModel whatever class is asked for; the cast is unchecked.
     */
    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AudioMergeViewModel() as T
    }
}
