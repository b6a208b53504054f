package app.ringtone

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.query.SongQuery
import app.query.SortOrder
import state.AudioUiState
import base.BaseViewModel
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import strings.StringDecoder

/** The search of all outputs under the name its coroutines use. */
typealias AudioSearchOutputAllViewModel = SearchViewModel

/**
 * Base of the search lists (pick, ringtone, outputs): the query typed on the search screen, the folder
 * searched in ([defaultKeyword]) and the songs whose title matches, sorted.
 */
open class SearchViewModel : BasePlayerViewModel() {

    /** Which screen opened the search. */
    var pickType: String = StringDecoder.decode("", "")

    /** The folder searched in. */
    var defaultKeyword: String = StringDecoder.decode("", "")

    val query = MutableLiveData<String>()
    val results: LiveData<StateEvent<*>> get() = state

    var filteredSongs: List<Song> = emptyList()
    var isSearching = false
    var isAutoSelect = false

    protected var searchJob: Job? = null

    // Read by the search list fragments (BaseSearchFragment): the rows' list, the opening screen, whether the page is
    // in front, whether rows show selection numbers, whether the selected-songs panel is open.
    @get:JvmName("getSourceValue")
    val source: BaseAudioItemView.Source get() = getSourceType()
    val currentSource: BaseAudioItemView.Source get() = getListSource()
    val sourceTag: String get() = pickType
    var active = false
    open val selectionMode: Boolean get() = false
    var isPanelExpanded = false

    // The same under the names SearchResultFragment uses: the keyword typed, and a search in folder [dir]
    val keyword: LiveData<String> get() = query
    var isVisibleToUser: Boolean
        get() = active
        set(value) {
            active = value
        }

    fun updateKeyword(keyword: String) = search(keyword)

    fun loadSearch(context: Context, keyword: String, dir: String) {
        if (dir.isNotEmpty()) defaultKeyword = dir
        searchFromTargetPath(keyword)
    }

    /** The device's songs were synced again: the search runs again. */
    fun onSyncStateChanged(context: Context, state: Any?) {
        searchFromTargetPath(query.value.orEmpty())
    }

    private val audiosObserver = Observer<List<Song>> { SearchResultHandler(this, appcontext.AppContextHolder.appContext)(it) }

    open fun getAudioFilterType(): AudioSyncUtil.AudioFilterType = AudioSyncUtil.AudioFilterType.NONE

    open fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_SEARCH_OUTPUT_ALL

    open fun getListSource(): BaseAudioItemView.Source = getSourceType()

    override fun getSource(): BaseAudioItemView.Source = getSourceType()

    open fun getSortStatus(): SortStatus = sortStatus

    open fun restoreKeyword(savedInstanceState: Bundle?): String = defaultKeyword

    open fun restoreState(savedInstanceState: Bundle?) {
        pickType = savedInstanceState?.getString(StringDecoder.decode("", ""), pickType) ?: pickType
    }

    fun loadArguments(arguments: Bundle?) {
        restoreState(arguments)
        defaultKeyword = restoreKeyword(arguments)
    }

    fun load() {
        startObserving()
    }

    open fun startObserving() {
        AudioSyncUtil.audiosLiveData.observeForever(audiosObserver)
    }

    fun search(keyword: String) {
        query.value = keyword
    }

    open fun onQueryChanged(keyword: String) {
        searchFromTargetPath(keyword)
    }

    open fun searchFromTargetPath(key: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            isSearching = true
            val sorted = withContext(Dispatchers.IO) {
                val audios = AudioSyncUtil.filterAudios(AudioSyncUtil.audiosLiveData.value.orEmpty(), getAudioFilterType())
                SongSorter.filterAndSortSongs(
                    currentKeyword = key,
                    songs = AudioSyncUtil.filterByPath(audios, defaultKeyword),
                    currentSort = getSortStatus()
                )
            }
            filteredSongs = sorted
            syncSongIndexes(sorted)
            postEvent(BaseViewModel.StateEvent(SongQuery(songs = sorted, tags = sorted), 11))
            isSearching = false
        }
    }

    open fun onSongSelected(context: Context, position: Int, song: Song) {
        super.setCurrentIndex(context, position, song)
    }

    override fun setCurrentIndex(context: Context, position: Int, song: Song) {
        onSongSelected(context, position, song)
    }

    /** The lists read SongQuery events: a play-state change of the player becomes the query's changed row. */
    override fun updateState(event: StateEvent<*>) {
        val ui = event.content as? AudioUiState
        super.updateState(if (ui == null) event else StateEvent(SongQuery(sortOrder = SortOrder(ui.playingItem?.position ?: -1, ui.playingItem?.previous)), event.code))
    }

    override fun onCleared() {
        AudioSyncUtil.audiosLiveData.removeObserver(audiosObserver)
        super.onCleared()
    }

    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel() as T
        }
    }
}
