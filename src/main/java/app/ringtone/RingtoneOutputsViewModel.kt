package app.ringtone

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.storage.ReadAllOutputSongs
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseRingtoneViewModel
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The outputs page's view model under the name its list loader ([LoadListAction]) uses. */
typealias BaseAudioOutputViewModel = RingtoneOutputsViewModel

/** The outputs page of the ringtone selection screen: the app's trimmed, merged and mixed audio, one folder at a time. */
open class RingtoneOutputsViewModel : BaseRingtoneViewModel() {

    data class UiState(val items: List<Song>? = null)
    class FolderState(val counts: Map<String, Int>)

    var position = 1
    var folderName: String? = null
    /** The output folder shown; null or unknown: all of them. */
    var folderPath: String? = null
    var sourcePath: String?
        get() = sourceUri
        set(value) { sourceUri = value }

    val mutableProgressVisible = MutableLiveData<Boolean>()
    val progressVisible: LiveData<Boolean> get() = mutableProgressVisible
    val mutableToastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> get() = mutableToastMessage
    val isFocus = MutableLiveData<Boolean>()
    val folderState = MutableLiveData<FolderState>()
    val songList = MutableLiveData<List<Song>>()
    val uiState = MutableLiveData<UiState>()
    private val mutableItems = MutableLiveData<List<Any>>()
    val items: LiveData<List<Any>> get() = mutableItems

    /** All of the app's outputs. */
    var allOutputs: List<Song> = emptyList()
    /** The outputs of the folder shown. */
    var outputs: List<Song> = emptyList()
    private var sortType = app.ui.SORT_DEFAULT

    override fun getSource() = BaseAudioItemView.Source.SOURCE_RINGTONE_OUTPUTS

    fun onAudioSyncChanged(list: List<Song>?) {
        songList.value = list.orEmpty()
    }

    fun onSongListChanged(list: List<Song>?) = LoadListAction(this)(list.orEmpty())

    /** The device's songs streamed in: their outputs are read and shown (on the main thread). */
    suspend fun ListUpdateCoroutine(list: List<Song>) {
        val songs = ReadAllOutputSongs(list)(viewModelScope)
        withContext(Dispatchers.Main) { registerSongs(songs) }
    }

    /** How many outputs each output folder holds (keyed by folder path). */
    suspend fun loadFolderCounts(context: Context) {
        val songs = ReadAllOutputSongs(AudioSyncUtil.pendingSongs.get())(kotlinx.coroutines.GlobalScope)
        val dirs = listOf(FileUtils.musicDir, FileUtils.trimDir, FileUtils.mergeDir, FileUtils.mixDir)
        folderState.postValue(FolderState(dirs.associateWith { dir -> songs.count { it.path.startsWith(dir) } }))
    }

    /** Keeps the outputs of the folder shown and sorts them. */
    suspend fun updateSongs(songs: List<Song>) {
        allOutputs = songs
        val dir = folderPath
        outputs = if (dir.isNullOrEmpty()) songs else songs.filter { it.path.startsWith(dir) }
        SortCoroutine(this).run()
    }

    fun sortOutputs(list: List<Song>): List<Song> = app.ui.sortByArrangement(list, sortType)

    fun onOutputsSorted(sorted: List<Song>) {
        mutableItems.value = sorted
        mutableProgressVisible.value = false
    }

    override fun updateSortArrangement(type: Int) {
        super.updateSortArrangement(type)
        sortType = type
        viewModelScope.launch { SortCoroutine(this@RingtoneOutputsViewModel).run() }
    }

    override fun refreshData() {
        viewModelScope.launch { updateSongs(allOutputs) }
    }

    /** Reads the outputs again (a first sync of the device's audio when none has run). */
    suspend fun refreshOnResume() {
        val all = AudioSyncUtil.pendingSongs.get()
            ?: withContext(Dispatchers.IO) { AudioSyncUtil.sync(appcontext.AppContextHolder.appContext); AudioSyncUtil.pendingSongs.get() }
        val songs = ReadAllOutputSongs(all)(kotlinx.coroutines.GlobalScope)
        withContext(Dispatchers.Main) { updateSongs(songs) }
    }
}
