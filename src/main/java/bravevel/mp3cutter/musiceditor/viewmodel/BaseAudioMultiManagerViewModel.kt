/*
 * Keeps a song list with multi-selection. From construction it observes AudioSyncUtil.audioList
 * with no lifecycle owner, and on each emission it runs a MultiManagerLoader for this model on the
 * IO dispatcher; onCleared detaches that observer and empties the lists. loadSongs passes the
 * songs through the subclass's processSongs, stores the result in allSongs, rebuilds selectedSongs
 * from a sorted copy, then publishes the state. The selected ids in mutableSelectedIds decide
 * which songs count as selected; they change only through updateSelectedIds, which the sync also
 * calls to drop ids no longer in the list.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import app.ui.util.Analytics
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.activity.AudioMergeActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import base.BaseViewModel
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import strings.StringDecoder
import app.ringtone.RingtoneHelper
import app.query.FilterOptions

abstract class BaseAudioMultiManagerViewModel: BaseViewModel<BaseAudioMultiManagerViewModel.SongListState>(),
    DefaultLifecycleObserver {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var helper: RingtoneHelper

    data class SongListState(
        val songs: List<Song>? = null
    )

    /**
     * loadSongs replaces this with a new list rather than changing it in place.
     */
    internal var allSongs = mutableListOf<Song>()
    /**
     * After a sync this holds one entry for every song passed in, not only the chosen ones;
     * isSelected marks the chosen ones.
     */
    internal val selectedSongs = arrayListOf<Song>()

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    private val mutableSelectionMode = MutableLiveData<Boolean>()
    val selectionMode: LiveData<Boolean> = mutableSelectionMode

    protected val mutableState = MutableLiveData<FilterOptions>()
    protected val filterState: LiveData<FilterOptions> = mutableState

    private val mutableRefreshing = MutableLiveData<Boolean>()
    val refreshing: LiveData<Boolean> = mutableRefreshing

    abstract fun defaultSortStatus(): SortStatus

    abstract suspend fun processSongs(songs: List<Song>?): List<Song>

    abstract fun sortSongs(songs: List<Song>): List<Song>

    val sortStatus: SortStatus = defaultSortStatus()

    /**
     * Starts as an empty list, so getSelectedCount returns 0 until ids are added.
     */
    internal val mutableSelectedIds = MutableLiveData<List<Long>>(emptyList())
    val selectedIds: LiveData<List<Long>> = mutableSelectedIds

    private var busy = false

    var pendingName: String? = null

    private val audioListObserver = Observer<List<Song>> { list ->
        viewModelScope.launch(Dispatchers.IO) {
            MultiManagerLoader(this@BaseAudioMultiManagerViewModel, list).run()
        }
    }

    init {

        // observeForever is not tied to a lifecycle, so only the removeObserver call in onCleared
        // stops these callbacks.
        AudioSyncUtil.audioList.observeForever(audioListObserver)
    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onCleared() {
        AudioSyncUtil.audioList.removeObserver(audioListObserver)
        allSongs.clear()
        selectedSongs.clear()
        mutableSelectedIds.value = emptyList()
        pendingName = null
    }

    fun getSelectedCount(): Int = mutableSelectedIds.value?.size ?: 0

    /**
     * The coroutine runs on Main because updateSelectedIds, reached through syncSelectedSongs,
     * sets LiveData.value, which must happen on the main thread.
     */
    fun loadSongs(state: SongListState) {
        busy = false
        viewModelScope.launch(Dispatchers.Main) {
            // Null songs become an empty list before processSongs runs.
            allSongs = processSongs(state.songs ?: emptyList()).toMutableList()
            // allSongs keeps the processed order; only the list given to the sync is sorted.
            syncSelectedSongs(this@BaseAudioMultiManagerViewModel, sortSongs(allSongs))
            // The list shows once allSongs holds it, so that a selection made on it is kept.
            setState { state }
        }
    }

    /**
     * Adds ids that are missing or removes the given ids. Example: current [1, 2] with ids [2, 3]
     * selected gives [1, 2, 3]; deselecting [1, 5] from that gives [2, 3]. Each call publishes a
     * new list and does not change the previous value.
     */
    fun updateSelectedIds(ids: List<Long>, selected: Boolean) {
        val liveData = mutableSelectedIds
        val currentIds = ArrayList(liveData.value ?: emptyList())
        if (selected) {
            ids.forEach {
                if (!currentIds.contains(it)) {
                    currentIds.add(it)
                }
            }
        } else {
            currentIds.removeAll(ids)
        }
        liveData.value = currentIds
    }

    companion object {
        @JvmStatic
        fun syncSelectedSongs(viewModel: BaseAudioMultiManagerViewModel, songs: Collection<Song>) {
            val ids = viewModel.selectedIds.value ?: emptyList()
            val selected = viewModel.selectedSongs
            selected.clear()

            songs.forEach { song ->
                val copy = song.newInstance()
                if (ids.contains(copy.id)) {
                    copy.isSelected = true
                }
                selected.add(copy)
            }

            // selected ids whose songs are no longer in the list get deselected
            val removed = (viewModel.selectedIds.value ?: emptyList()).filterNot { id ->
                selected.any { it.id == id }
            }
            viewModel.updateSelectedIds(ArrayList(removed), false)
        }

        @JvmStatic
        fun isSameSelection(viewModel: BaseAudioMultiManagerViewModel, songs: Collection<Song>): Boolean {
            // An empty collection, or a busy model, never counts as the same selection.
            if (songs.isEmpty() || viewModel.busy) {
                return false
            }

            // Because selectedSongs holds every synced song, this is true only when songs has the
            // same size and each of its songs is found by equality.
            return songs.size == viewModel.selectedSongs.size && songs.all { song ->
                viewModel.selectedSongs.contains(song)
            }
        }

        @JvmStatic
        fun startMergeActivity(context: Context, songs: List<Song>) {
            //analytics
            Analytics.logEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

            // The list is copied into an ArrayList before it is passed on.
            AudioMergeActivity.start(context, ArrayList(songs), StringDecoder.decode("", ""))
        }
    }

}
