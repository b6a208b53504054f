/*
 * Keeps the tracks of a multi-track edit in trackDataMap, keyed by track id, and mirrors them into
 * one engine timeline. Every change goes through commit or restore, which end in applyToTimeline
 * rebuilding all timeline tracks from the map in layoutIndex order. Undo and redo store whole
 * snapshots of the map's values, so the affected track is found by comparing two snapshots. Songs
 * load on viewModelScope through WaveDataLoadLambda, and results and edits go out on two shared
 * flows and a channel. exportAudio renders the timeline through a composition and, when asked,
 * saves or scans the file afterwards.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ringtone.AudioTracksExceptionHandler
import app.ringtone.TimelineStateListener
import app.scan.WaveDataLoader
import app.util.FileUtils
import appcontext.AppContextHolder
import com.norletix.audioedit.AudioComposition
import com.norletix.audioedit.AudioEditKit
import com.norletix.audioedit.AudioErr
import com.norletix.audioedit.AudioTimeline
import com.norletix.audioedit.AudioUtil
import com.norletix.audioedit.AudioWaveData
import dev.android.player.framework.data.model.Song
import dev.audio.timeruler.multitracks.AudioTrackData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vg.TrackDataHolder
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref

/** Playing or not, as the timeline reports it. */
data class PlayingState(val isPlaying: Boolean)

/**
 * The multi-track editor: the picked songs as tracks of one engine timeline, each a piece of its song with volume
 * and fades; every recorded edit can be undone and redone; the timeline plays the edit and exports it to one file.
 */
class AudioTracksViewModel : ViewModel() {

    companion object {
        const val TAG = "AudioTracksViewModel"
    }

    /**
     * Events for the editor screen itself, emitted on events.
     */
    sealed class TrackEvents {
        data class TrackCountEvent(val count: Int) : TrackEvents()
        object ClearSelectionsAction : TrackEvents()
        data class TrackSelectedEvent(val trackData: AudioTrackData) : TrackEvents()
        data class ErrorMessageEvent(val message: String) : TrackEvents()
        data class TrackDataUndoAction(val trackData: AudioTrackData) : TrackEvents()
        data class TrackChangedEvent(val trackData: AudioTrackData) : TrackEvents()
        data class TrackUpdateEvent(val trackData: AudioTrackData) : TrackEvents()
        data class SingleWaveLoadedEvent(val index: Int) : TrackEvents()
        data class TracksLoadedEvent(
            val songs: List<Song>,
            val waveDatas: List<AudioWaveData>,
            val trackDatas: List<AudioTrackData>,
        ) : TrackEvents()
        data class ProgressEvent(val percent: Float, val loadedCount: Int, val totalCount: Int) : TrackEvents()
    }

    /**
     * Events for views outside the track list, emitted on trackEvents.
     */
    sealed class OutScreenEvents {
        data class TrackDataVolumeAction(val trackData: AudioTrackData) : OutScreenEvents()
        data class TrackDataRefreshAction(val trackData: AudioTrackData) : OutScreenEvents()
        data class TrackDataRemoveAction(val trackData: AudioTrackData?) : OutScreenEvents()
        data class TracksUpdatedEvent(val tracks: List<AudioTrackData>) : OutScreenEvents()
        data class TrackAddEvent(val song: Song, val index: Int, val waveData: AudioWaveData, val trackData: AudioTrackData) : OutScreenEvents()
        data class SeekEvent(val timeMs: Long) : OutScreenEvents()
        data class SongsRemoved(val songs: List<Song>) : OutScreenEvents()
    }

    sealed class UiEvents {
        data class TrackCountEvent(val count: Int) : UiEvents()
    }

    data class TracksState(val tracks: List<AudioTrackData>?)

    data class TimelineState(val playing: PlayingState = PlayingState(false))

    /** A live value that is never null. */
    class StateLiveData<T : Any>(value: T) : MutableLiveData<T>(value) {
        /**
         * The constructor starts with a non-null value; if null were ever set, reading it would
         * throw here.
         */
        override fun getValue(): T = super.getValue()!!
    }

    /**
     * With no replay, events emitted while nothing collects are lost; the 64 extra slots let a
     * slow collector fall behind without emitters suspending.
     */
    val events = MutableSharedFlow<TrackEvents>(extraBufferCapacity = 64)
    /**
     * x and errorEvents both return the events flow itself.
     */
    val x get() = events
    val errorEvents get() = events

    val trackEvents = MutableSharedFlow<OutScreenEvents>(extraBufferCapacity = 64)
    /**
     * z and outScreenEventFlow both return the trackEvents flow itself.
     */
    val z get() = trackEvents
    val outScreenEventFlow get() = trackEvents

    /**
     * Unlimited capacity: sends never suspend, and events wait until they are received.
     */
    val countEvents = Channel<UiEvents>(Channel.UNLIMITED)

    /** Index clicks wait [T] ms on [S]; a later click replaces the waiting one. */
    val S = Handler(Looper.getMainLooper())
    val T = 300L

    /** The tracks by track id. */
    val trackDataMap = LinkedHashMap<Long, AudioTrackData>()
    val trackMap get() = trackDataMap
    val trackDataById get() = trackDataMap

    val waveDataLoader = WaveDataLoader()
    val waveReader get() = waveDataLoader
    val loader get() = waveDataLoader

    /** The picked songs still in the editor. */
    val selectionMode: MutableList<Song> = ArrayList()

    val timelineState = StateLiveData(TimelineState())
    val loading = MutableLiveData(false)

    /**
     * Created from the shared AudioEditKit instance for this view model and removed from the kit
     * in onCleared.
     */
    val _timeline: AudioTimeline = AudioEditKit.getInstance().createTimeline().also {
        it.setStateListener(TimelineStateListener(this))
        // The end of a preview: paused, back at the range's start
        it.setPlayCompleteListener { timeline ->
            timeline.seekTo(0)
            // Only the playing flag changes; copy keeps the rest of TimelineState.
            timelineState.value = timelineState.value.copy(playing = PlayingState(false))
        }
    }

    /**
     * Each entry is a full list of the tracks as they were before one edit; undo takes the last
     * entry.
     */
    private val undoStack = ArrayDeque<List<AudioTrackData>>()
    private val redoStack = ArrayDeque<List<AudioTrackData>>()

    fun currentSongs(): List<Song> = selectionMode.toList()

    /** Loads the waveforms of [songs]; each song that gives one becomes a track. */
    fun loadSongs(context: Context, songs: List<Song>) {
        // Unlike addSongs, which appends, this replaces the whole selection.
        selectionMode.clear()
        selectionMode.addAll(songs)
        loading.value = true
        viewModelScope.launch(AudioTracksExceptionHandler(this, context)) {
            prepareAudios(songs)
            WaveDataLoadLambda(context, this@AudioTracksViewModel, songs).invoke()
        }
    }

    /** Adds [songs] as tracks after the present ones. */
    fun addSongs(context: Context, songs: List<Song>) {
        selectionMode.addAll(songs)
        loading.value = true
        viewModelScope.launch(AudioTracksExceptionHandler(this, context)) {
            // prepareAudios gets the whole selection, old and new songs, while the wave loader
            // gets only the new songs.
            prepareAudios(selectionMode)
            WaveDataLoadLambda(context, this@AudioTracksViewModel, songs).invoke()
        }
    }

    /** Opens the document picker for a song to add as a track; [launcher] receives the pick. */
    fun openTrackPicker(activity: Activity, source: String, launcher: ActivityResultLauncher<Intent>, trackIndex: Int, limit: Int) {
        FileUtils.openDocumentPicker(launcher)
    }

    fun finishLoading() {
        loading.value = false
    }

    /** Sets a track to [item]'s piece of its song (an end of 0 keeps the piece the song already has there);
     *  [record] makes the change one undo step. */
    fun updateTrack(item: TrackDataHolder.TrackItem, record: Boolean) {
        val old = trackDataMap[item.trackId.toLong()]
        val durationUs = AudioUtil.getAudioInfo(item.filePath).durationUs
        // Item times are ms and engine times µs: endTime 5000 on a 4,000,000 µs song gives
        // min(5,000,000, 4,000,000) = 4,000,000; an endTime of 0 gives the full duration.
        val endUs = if (item.endTime > 0) minOf(item.endTime * 1000, durationUs) else durationUs
        // An end of 0 for the instance already stored is a no-op with no undo step; a different
        // instance with end 0 gets the whole song.
        if (item.endTime <= 0 && old != null && old.instanceId == item.instanceId) return
        // Volume and fades, and the timeline offset when the item's offset is negative, carry over
        // from the stored track; with no stored track they default to 1, 0, 0 and 0.
        commit(
            AudioTrackData(
                trackId = item.trackId.toLong(),
                instanceId = item.instanceId,
                layoutIndex = item.trackId,
                path = item.filePath,
                startUs = item.startTime * 1000,
                endUs = endUs,
                offsetUs = if (item.timelineOffsetMs >= 0) item.timelineOffsetMs * 1000 else old?.offsetUs ?: 0L,
                volume = old?.volume ?: 1f,
                fadeInUs = old?.fadeInUs ?: 0L,
                fadeOutUs = old?.fadeOutUs ?: 0L,
            ),
            record
        )
    }

    /** The fade dialog's confirm: fades of a track in µs, one undo step. */
    fun updateFade(trackId: Long, fadeInUs: Long, fadeOutUs: Long) {
        // Unknown ids are ignored.
        val old = trackDataMap[trackId] ?: return
        // commit skips both the undo step and the rebuild when nothing changed.
        commit(old.copy(fadeInUs = fadeInUs, fadeOutUs = fadeOutUs), true)
    }

    fun updateVolume(trackId: Long, volume: Float) {
        val old = trackDataMap[trackId] ?: return
        commit(old.copy(volume = volume), true)
    }

    fun removeTrack(trackData: AudioTrackData) {
        // Removing an unknown id leaves the undo history untouched.
        if (trackDataMap[trackData.trackId] == null) return
        // The snapshot is taken before removal, so undo brings the track back.
        pushUndo()
        trackDataMap.remove(trackData.trackId)
        applyToTimeline()
        viewModelScope.launch { ClearSelectionsEmitter(this@AudioTracksViewModel).run() }
    }

    fun canUndo() = undoStack.isNotEmpty()

    fun canRedo() = redoStack.isNotEmpty()

    fun undo(): Boolean {
        // An empty stack returns false and changes nothing.
        val previous = undoStack.removeLastOrNull() ?: return false
        val current = trackDataMap.values.toList()
        // The state being left goes on the redo stack, so redo can return to it.
        redoStack.addLast(current)
        restore(previous)
        // The first restored track with no equal track in the current list; because equality
        // covers every field, a volume or fade change counts. Null means the undone step only
        // added a track.
        val changed = previous.firstOrNull { it !in current }
        viewModelScope.launch {
            when {
                // the step added a track: it goes again
                changed == null -> {
                    val added = Ref.ObjectRef<AudioTrackData?>()
                    // The track present now but absent from the restored list, i.e. the one the
                    // undo took away.
                    added.element = current.firstOrNull { it !in previous }
                    RedoRefreshLambda(this@AudioTracksViewModel, added).invoke(this)
                }
                // The same track differing only in volume: copying the old volume onto a current
                // track with the same id makes them equal, e.g. 0.5 against 1.0 with all else
                // alike.
                current.any { it.trackId == changed.trackId && it.copy(volume = changed.volume) == changed } ->
                    UndoVolumeChangeEmitter(this@AudioTracksViewModel, changed).run()
                else -> UndoTrackEmitter(this@AudioTracksViewModel, changed).run()
            }
        }
        return true
    }

    fun redo(): Boolean {
        val next = redoStack.removeLastOrNull() ?: return false
        val current = trackDataMap.values.toList()
        undoStack.addLast(current)
        restore(next)
        // Found the same way as in undo; null means the redone step removed a track, which is then
        // looked up in the current list.
        val changed = next.firstOrNull { it !in current }
        viewModelScope.launch {
            if (changed != null) {
                RedoTrackUpdateLambda(this@AudioTracksViewModel, changed).invoke(this)
            } else {
                val removed = Ref.ObjectRef<AudioTrackData?>()
                removed.element = current.firstOrNull { it !in next }
                RedoRefreshLambda(this@AudioTracksViewModel, removed).invoke(this)
            }
        }
        return true
    }

    fun isPlaying() = timelineState.value.playing.isPlaying

    fun togglePlay() {
        if (_timeline.isPlaying) {
            _timeline.pause()
        } else {
            // The timeline is prepared at its current position before play, so playback resumes
            // from where it stands.
            _timeline.prepare(_timeline.currentTimeUs)
            _timeline.play()
        }
    }

    /**
     * Renders the tracks into [path] with the output's bitrate [fromIndex], sample rate [toIndex] and channel count
     * [limit] (0 keeps the sources'); with [isRecord] the file then goes to the outputs: a single song's cut to the
     * trimmed outputs, a mix of [songs] to the mixer outputs.
     */
    fun exportAudio(
        context: Context,
        path: String,
        fromIndex: Int,
        toIndex: Int,
        limit: Int,
        songs: List<Song>?,
        isRecord: Boolean,
        onDone: () -> Unit,
        onProgress: (Float) -> Unit,
        onResult: (Boolean, String) -> Unit,
        onError: (AudioErr) -> Unit,
    ) {
        if (_timeline.isPlaying) _timeline.pause()
        File(path).parentFile?.mkdirs()
        val kit = AudioEditKit.getInstance()
        val composition = kit.createComposition()
        // Held so cancelExport can reach it; each end callback clears it and removes the
        // composition from the kit.
        exporting = composition
        composition.setCompositionListener(object : AudioComposition.OnCompositionListener {
            override fun onStart(composition: AudioComposition) {}

            override fun onProgress(composition: AudioComposition, progress: Float) = onProgress(progress)

            override fun onFinish(composition: AudioComposition) {
                exporting = null
                kit.remove(composition)
                viewModelScope.launch {
                    // Without isRecord the export counts as saved once rendering ends; otherwise
                    // saveOutput runs on the IO dispatcher, and its result is what is reported.
                    val saved = !isRecord || withContext(Dispatchers.IO) { saveOutput(path, songs) }
                    onResult(saved, path)
                    onDone()
                }
            }

            override fun onCancel(composition: AudioComposition) {
                exporting = null
                kit.remove(composition)
                // A cancelled or failed render deletes its partial file before reporting.
                File(path).delete()
                onResult(false, path)
                onDone()
            }

            override fun onError(composition: AudioComposition, err: AudioErr) {
                exporting = null
                kit.remove(composition)
                File(path).delete()
                onError(err)
                onDone()
            }
        })
        composition.loadConfig(_timeline.exportConfig())
        composition.setOutPath(path)
        // Applied after loadConfig and before prepare; a value of 0 or less keeps what the loaded
        // config has.
        if (fromIndex > 0) composition.setBitrate(fromIndex)
        if (toIndex > 0) composition.setSampleRate(toIndex)
        if (limit > 0) composition.setChannelCount(limit)
        composition.prepare()
        composition.start()
    }

    private var exporting: AudioComposition? = null

    /** Stops a running export; it ends in its cancel callback. */
    fun cancelExport() {
        // Does nothing when no export is running.
        exporting?.cancel()
    }

    /** A cut of one song is copied into the trimmed outputs (through MediaStore from Android 10); a mix is already
     *  in its folder and is scanned. */
    private fun saveOutput(path: String, songs: List<Song>?): Boolean {
        val app = AppContextHolder.application
        return try {
            // More than one song counts as a mix; null or a single song counts as a cut.
            if ((songs?.size ?: 0) > 1) {
                FileUtils.scanMediaFile(app, path, null)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileInputStream(path).use { FileUtils.saveTrimToMediaStore(app, File(path).name, it, FileUtils.getMimeType(path)) }
            } else {
                // Before Android 10 the file is copied into trimDir, replacing any file of the
                // same name, and the copy is scanned.
                val target = File(FileUtils.trimDir, File(path).name)
                target.parentFile?.mkdirs()
                File(path).copyTo(target, true)
                FileUtils.scanMediaFile(app, target.path, null)
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "save output", e)
            false
        }
    }

    private fun commit(data: AudioTrackData, record: Boolean) {
        // An equal track already stored is a no-op, so repeated identical updates push no undo
        // step.
        if (trackDataMap[data.trackId] == data) return
        if (record) pushUndo()
        trackDataMap[data.trackId] = data
        applyToTimeline()
    }

    private fun pushUndo() {
        // Any new edit empties redo: redo can only continue a chain of undos.
        undoStack.addLast(trackDataMap.values.toList())
        redoStack.clear()
    }

    private fun restore(tracks: List<AudioTrackData>) {
        // The map takes the snapshot's order, so later snapshots keep that order.
        trackDataMap.clear()
        tracks.forEach { trackDataMap[it.trackId] = it }
        applyToTimeline()
    }

    /** Rebuilds the engine timeline from the tracks. */
    private fun applyToTimeline() {
        // Every timeline track is removed and rebuilt, so the timeline always matches the map
        // exactly, at the cost of rebuilding every clip on each edit.
        while (_timeline.trackCount > 0) {
            _timeline.removeTrack(0)
        }
        trackDataMap.values.sortedBy { it.layoutIndex }.forEach { data ->
            val track = _timeline.addTrack()
            // A positive offset places the clip at that timeline position; otherwise the clip is
            // appended to the new, empty track.
            val clip = if (data.offsetUs > 0) {
                track.addClip(data.path, data.offsetUs, data.startUs, data.endUs)
            } else {
                track.appendClip(data.path, data.startUs, data.endUs)
            } ?: return@forEach
            clip.setVolume(data.volume)
            clip.setFadeInDurationUs(data.fadeInUs)
            clip.setFadeOutDurationUs(data.fadeOutUs)
        }
    }

    override fun onCleared() {
        // Pending delayed clicks are dropped, any running export is cancelled and the timeline is
        // removed from the kit.
        S.removeCallbacksAndMessages(null)
        cancelExport()
        AudioEditKit.getInstance().remove(_timeline)
    }
}
