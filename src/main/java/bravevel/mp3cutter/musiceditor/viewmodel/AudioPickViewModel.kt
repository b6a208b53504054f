/*
 * Holds the songs picked on the picking screen in an AudioStore, derives button state from them
 * and, depending on the action string, turns the picked songs into the next step. Selection
 * changes and lifecycle resumes both rebuild a FilterOptions through buildButtonState and push it,
 * wrapped in a SongQuery inside a StateEvent with code 11, through updateState, which also caches
 * any song list the event carries. dispatchAction stores a closure in currentAction before running
 * it, so a branch that returns at its limit check leaves that closure in place. sort loads songs
 * from AudioSyncUtil.pendingSongs off the main thread, orders them by sortStatus and publishes
 * them the same way.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import android.content.Context
import androidx.datastore.preferences.protobuf.w0
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.activity.AudioCutActivity
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import bravevel.mp3cutter.musiceditor.activity.MultiTrackerBraveVelActivity
import bravevel.mp3cutter.musiceditor.storage.AudioStore
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.SyncStateHolder
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import strings.StringDecoder
import dev.android.player.app.business.DataSortHelper
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import player.AppConfig
import app.query.FilterOptions
import app.query.SortOrder as ItemUpdate
import app.query.SongQuery
import sorting.toSortArg
import app.ui.util.Analytics
import base.BaseViewModel.StateEvent
import app.ringtone.BasePlayerViewModel
import app.ringtone.TargetSongsCoroutine

/**
 * Also registered as a lifecycle observer, but only onResume does any work; the other callbacks
 * return Unit.
 */
class AudioPickViewModel : BasePlayerViewModel(), DefaultLifecycleObserver {
    class Factory : ViewModelProvider.Factory {
        /**
         * Returns a new AudioPickViewModel cast to T, whatever modelClass is requested.
         */
        override fun <T: ViewModel> create(modelClass: Class<T>): T = AudioPickViewModel() as T
    }

    sealed class Event {
        data class SongEvent(val song: Song): Event()
    }

    override fun onCreate(owner: LifecycleOwner) = Unit
    override fun onStart(owner: LifecycleOwner) = Unit
    override fun onStop(owner: LifecycleOwner) = Unit
    override fun onPause(owner: LifecycleOwner) = Unit
    override fun onDestroy(owner: LifecycleOwner) = Unit

    /**
     * Picks one of three analytics events: same path and playing, same path and not playing, or a
     * different song. It always delegates to the base class afterwards.
     */
    override fun playSong(index: Int, song: Song) {
        if(AppConfig.playingPath == song.path){
            if(AppConfig.isPlaying()){
                Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }else{
                Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }else{
            Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }

        super.playSong(index, song)
    }

    override fun setCurrentIndex(
        context: Context,
        index: Int,
        song: Song
    ) {
        super.setCurrentIndex(context, index, song)
        // Opening the cut screen sets pickPending, so the next onResume logs the return and resets
        // the flag.
        AudioCutActivity.start(context, song, StringDecoder.decode("", ""), false)
        pickPending = true
    }

    override fun getSource(): BaseAudioItemView.Source {
        return if (multiSelect) {
            BaseAudioItemView.Source.SOURCE_PICK_MULTI
        } else {
            BaseAudioItemView.Source.SOURCE_PICK
        }
    }

    @JvmField
    var directories: List<Directory>? = null
    /**
     * Starts as currentDirectory; its name comes from a string resource and its path from a
     * decoded string.
     */
    val rootDirectory = Directory().apply {
        name = AppContextHolder.appContext.getString(R.string.song_count_empty)
        path = StringDecoder.decode("", "")
    }
    var currentDirectory = rootDirectory
    /**
     * Used as an offset in the limit checks as selected.size + pageNumber - 1; with the default 1,
     * the count equals the selection size.
     */
    var pageNumber = 1

    val uiState = MutableSharedFlow<List<Directory>?>()
    /**
     * Refers to the same flow instance as uiState, so both names share one set of emissions and
     * collectors.
     */
    val uiStateCopy: MutableSharedFlow<List<Directory>?> = uiState
    var pickPending = false
    var cutLaunched = false
    var multiSelect = false
    var showHints = false
    /**
     * Holds the step dispatchAction is about to run; it is cleared after it runs but stays set
     * when a limit check returns early.
     */
    var currentAction: (() -> Unit)? = null

    override fun onResume(owner: LifecycleOwner) {
        // Songs whose isAvailable() is false are dropped from the store, and the state is
        // republished with the remaining count passed as maxYear.
        val list = songRepository?.songsFlow()?.value ?: emptyList()
        val invalid = list.filter { !it.isAvailable() }
        if (invalid.isNotEmpty()) {
            val filtered = list.toMutableList()
            filtered.removeAll(invalid)
            songRepository?.setSongs(filtered)
            val newState = buildButtonState()
            updateState(
                StateEvent(
                    SongQuery(
                        filter = newState,
                        maxYear = songRepository?.songsFlow()?.value?.size ?: 0
                    ),
                    11
                )
            )
        }

        // The first action branch logs an event, the second does nothing, and any other action
        // falls through.
        when(action){
            StringDecoder.decode("", "") -> {
                Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            StringDecoder.decode("", "") -> {

            }
        }


        // Button state is rebuilt on every resume, even when nothing was removed, so it reflects
        // selection changes made while away.
        val newState = buildButtonState()
        updateState(
            StateEvent(
                SongQuery(filter = newState),
                11
            )
        )

        // pickPending is checked first; if both flags are set, only pickPending is reset and
        // cutLaunched waits for a later resume.
        if (pickPending) {
            Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            pickPending = false
        } else if (cutLaunched) {
            Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            cutLaunched = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The counter is decremented and clamped. From 3 it becomes 2 and both states stay. From 1
        // it becomes 0 and both are nulled. From 0 it becomes -1, both are nulled and the counter
        // is reset to 0.
        if (multiSelect) {
            SyncStateHolder.pendingCount--
            if (SyncStateHolder.pendingCount <= 0) {
                SyncStateHolder.progressState.value = null
                SyncStateHolder.resultState.value = null
                SyncStateHolder.pendingCount = 0
            }
        }
        sortPending = false
        // Empties the shared store when this model is destroyed.
        songRepository?.clear()
    }

    /**
     * Replaces the stored selection, then recomputes isSelected on every cached song with
     * contains, which relies on Song equality. The event carries this.songs, so updateState
     * reassigns the same list.
     */
    fun setSelectedSongs(songs: List<Song>) {
        songRepository?.setSongs(songs)
        this.songs.forEach { song ->
            song.isSelected = songs.contains(song)
        }
        val newState = buildButtonState()
        updateState(
            StateEvent(
                SongQuery(
                    songs = this.songs,
                    sortOrder = ItemUpdate(-1, null),
                    maxYear = songRepository?.songsFlow()?.value?.size ?: 0,
                    filter = newState
                ),
                11
            )
        )
    }

    /**
     * For a normal action with pageNumber 1: 3 picked songs and w0.i() false give fullEnabled true
     * (3 <= 50), alpha 1.0 and a lock icon (3 > 2). With 51 songs, fullEnabled is false and alpha
     * is 0.5. With w0.i() true, fullEnabled just mirrors a non-empty selection and there is no
     * lock. An empty selection disables the first flag.
     */
    fun buildButtonState(): FilterOptions {
        if (isSpecialAction()) {
            // Special actions get every flag enabled, full alpha and no lock, whatever the
            // selection.
            return FilterOptions(true, true, 1.0f, false)
        }

        val selected = songRepository?.songsFlow()?.value ?: emptyList()
        val enabledWithoutSelection = selected.isNotEmpty()
        val fullEnabled = if (w0.i()) enabledWithoutSelection else selected.size + pageNumber - 1 <= 50
        val alpha = if (selected.size + pageNumber - 1 <= 50) 1.0f else 0.5f
        val showLockIcon = !w0.i() && selected.size + pageNumber - 1 > 2

        return FilterOptions(
            enabledWithoutSelection,
            fullEnabled,
            alpha,
            showLockIcon
        )
    }

    fun isSpecialAction() =
        action == StringDecoder.decode("", "") || action == StringDecoder.decode("", "") || action == StringDecoder.decode("", "")
    /**
     * Written only through updateState when the event's SongQuery carries songs.
     */
    var songs: List<Song> = emptyList()
        private set
    var pageSize: Int = 10
    var action: String
    var songRepository: AudioStore?
    var ready: Boolean
    var sortPending = false

    /**
     * The store starts null, so each ?. access yields an empty list or does nothing until a store
     * is assigned.
     */
    init {
        this.ready = true
        this.action = StringDecoder.decode("", "")
        this.songRepository = null
    }

    /**
     * Caches the song list before the base class handles the event, so songs is current when
     * observers react.
     */
    override fun updateState(state: StateEvent<*>) {
        (state.content as? SongQuery)?.songs?.let {
            this.songs = it
        }
        super.updateState(state)
    }

    fun dispatchAction(context: Context) {
        // Returns without acting when there is no store or nothing is picked.
        val selected = songRepository?.songsFlow()?.value ?: return
        if (selected.isEmpty()) return

        when (action) {
            StringDecoder.decode("", "") -> {
                // The first two branches run at once and set cutLaunched so the next onResume logs
                // the return. A context that is not an AudioPickActivity makes the first closure
                // do nothing.
                currentAction = {
                    cutLaunched = true
                    (context as? AudioPickActivity)?.finishWithSongs(ArrayList(selected))
                }
                currentAction?.invoke()
                currentAction = null
            }
            StringDecoder.decode("", "") -> {
                currentAction = {
                    cutLaunched = true
                    MultiTrackerBraveVelActivity.launcher.launch(
                        context,
                        ArrayList(selected),
                        StringDecoder.decode("", "")
                    )
                }
                currentAction?.invoke()
                currentAction = null
            }

            StringDecoder.decode("", "") -> {
                if (selected.isNotEmpty()) {
                    // Set before the limit check so it stays pending when the limit is hit.
                    currentAction = {
                        AudioMergeActivity.start(
                            context,
                            ArrayList(selected),
                            StringDecoder.decode("", "")
                        )
                    }
                    // This limit counts selected.size alone. When w0.i() is false, 3 songs log an
                    // event, call w0.k and keep the closure pending, while 2 songs proceed.
                    if (!w0.i() && selected.size > 2) {
                        Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        w0.k(context, StringDecoder.decode("", ""))
                        return
                    }

                    Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    currentAction?.invoke()
                    currentAction = null
                }
            }

            StringDecoder.decode("", "") -> {
                if (selected.isNotEmpty()) {
                    // Set before the limit check so it stays pending when the limit is hit.
                    currentAction = {
                        (context as? AudioPickActivity)?.finishWithSongs(ArrayList(selected))
                    }
                    // This limit adds pageNumber - 1. With pageNumber 2, two songs count as 3 and
                    // stop here.
                    if (!w0.i() && selected.size + pageNumber - 1 > 2) {
                        Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        w0.k(context, StringDecoder.decode("", ""))
                        return
                    }
                    Analytics.track(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    currentAction?.invoke()
                    currentAction = null
                }
            }

            else -> {
                // Any other action returns a copy of the picked songs to the picking activity.
                currentAction = {
                    (context as? AudioPickActivity)?.finishWithSongs(ArrayList(selected))
                }
                currentAction?.invoke()
                currentAction = null
            }
        }
    }

    fun sort() {
        if (multiSelect) {
            // When multiSelect is set, the current sortStatus is also pushed to the shared result
            // state before loading starts.
            SyncStateHolder.resultState.value = sortStatus
        }
        viewModelScope.launch {
            val items = AudioSyncUtil.pendingSongs.get() ?: emptyList()
            val loaded = loadSongs(items)
            // An empty load still publishes an empty list, which replaces the cached songs.
            if (loaded.isEmpty()) {
                updateState(StateEvent(SongQuery(songs = emptyList()), 11))
                return@launch
            }
            val clsObj: Class<Song> = Song::class.java
            // Orders by sortStatus and the argument derived from it, then publishes the result.
            val clsObjSort = DataSortHelper.sort(loaded, clsObj, sortStatus, sortStatus.toSortArg())
            updateState(StateEvent(SongQuery(songs = clsObjSort), 11))
        }
    }

    /**
     * Runs the load on Dispatchers.Default, so callers suspend without blocking the main thread.
     */
    private suspend fun loadSongs(list: List<Song>): List<Song> =
        withContext(Dispatchers.Default) {
            TargetSongsCoroutine(this@AudioPickViewModel, list).run()
        }

    companion object {
        // Runs once when the class is loaded; the result is not kept.
        init {
            StringDecoder.decode("", "")
        }
    }

    init {
        // Runs after the earlier initializers, so sortStatus is set before sort can read it.
        sortStatus = SortStatus(StringDecoder.decode("", ""), -1)
    }
}
