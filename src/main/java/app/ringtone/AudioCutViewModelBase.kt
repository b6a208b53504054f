/*
 * Serves the device audio page's songs by folder. initDirectory makes sure a device sync has run,
 * builds the folder list from the parent folders of the songs and then calls loadMusic. loadMusic
 * runs filterAudiosByDirectory, which filters the songs off the main thread and posts them sorted
 * by sortType. Sorting changes and refreshes run the same path again.
 */
package app.ringtone

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseRingtoneViewModel
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The device's audio page's view model under the name its coroutines use. */
typealias RingtoneDeviceViewModel = AudioCutViewModelBase

/** The device's audio page of the ringtone selection screen: the songs of one folder, or a file picked elsewhere. */
open class AudioCutViewModelBase : BaseRingtoneViewModel() {

    val isRingtone = MutableLiveData(false)
    /**
     * Reads and writes sourceUri under this name, as subreason does for sourceName.
     */
    var trim: String?
        get() = sourceUri
        set(value) { sourceUri = value }
    var subreason: String?
        get() = sourceName
        set(value) { sourceName = value }

    var directories: List<Directory>? = null
    var currentDirectory: Directory? = null
    val directory: Directory? get() = currentDirectory

    /** The songs the page shows. */
    val audioList: List<Song> get() = songs.value.orEmpty().filterIsInstance<Song>()

    /** The pseudo folder that holds every song. */
    val defaultDirectory: Directory = Directory().apply {
        // The folder name comes from a string resource. ALL_PATH is a marker rather than a real
        // folder, and the filter treats it as "every song".
        name = AppContextHolder.appContext.getString(2131951726)
        path = ALL_PATH
    }

    val songs = MutableLiveData<List<Any>>()
    val isLoading = MutableLiveData(true)
    val toastMessage = MutableLiveData<String>()
    val refreshEvent = MutableLiveData<Boolean>()
    val reloadEvent = MutableLiveData<Boolean>()
    val playbackEvent = MutableLiveData<Boolean>()
    val actionResult: LiveData<ActionResult> get() = x

    override fun getSource() = BaseAudioItemView.Source.SOURCE_RINGTONE_DEVICE

    /**
     * Prefers the pending songs, falls back to the last synced list, and returns an empty list
     * when neither is set.
     */
    private fun allSongs(): List<Song> = AudioSyncUtil.pendingSongs.get() ?: AudioSyncUtil.syncedAudios.value ?: emptyList()

    /** Reads the device's songs when no sync has run yet. */
    suspend fun checkEmptyLiveData() {
        if (AudioSyncUtil.pendingSongs.get() == null) withContext(Dispatchers.IO) { AudioSyncUtil.sync(AppContextHolder.appContext) }
    }

    /** One folder per parent folder of the songs, after the pseudo folder of all of them. */
    suspend fun initDirectory() {
        // Folders follow the order in which they first appear. For songs /a/x.mp3, /a/y.mp3 and
        // /b/z.mp3 the list is the pseudo folder with 3 songs, "a" with 2 and "b" with 1.
        checkEmptyLiveData()
        val all = allSongs()
        directories = listOf(defaultDirectory.apply { songCount = all.size }) +
            all.groupBy { File(it.path).parent ?: "" }.map { (folder, list) ->
                Directory().apply { name = File(folder).name; path = folder; songCount = list.size }
            }
        InitDirectoryCoroutine(this).initDirectoryData()
        loadMusic()
    }

    /**
     * Stored by updateSortArrangement and applied in filterAudiosByDirectory.
     */
    private var sortType = app.ui.SORT_DEFAULT

    /** Shows the songs of the current folder. */
    fun loadMusic() {
        viewModelScope.launch { suspendCoroutineUninterceptedOrReturn<Any?> { filterAudiosByDirectory(this@AudioCutViewModelBase, it) } }
    }

    override fun updateSortArrangement(type: Int) {
        super.updateSortArrangement(type)
        // The type is stored before loadMusic so that the reload already uses the new order.
        sortType = type
        loadMusic()
    }

    override fun refreshData() = loadMusic()

    /** Opens the system picker for an audio file. */
    fun requestPickAudioContent(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE))
    }

    override fun onIsPlayingChanged(value: Boolean) {
        super.onIsPlayingChanged(value)
        playbackEvent.postValue(value)
    }

    companion object {
        const val ALL_PATH = "all/audio"

        /** Reads the songs of the current folder off the main thread, in the chosen arrangement, and shows them. */
        @JvmStatic
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
        fun filterAudiosByDirectory(viewModel: AudioCutViewModelBase, completion: Continuation<*>): Any? {
            // A completion of this type whose sign bit is set is a resumption: the bit is cleared
            // and the same state is reused. Any other completion is wrapped in a new continuation.
            val cont = if (completion is FilterDirectoryContinuation && completion.label and Int.MIN_VALUE != 0) {
                completion.apply { label -= Int.MIN_VALUE }
            } else FilterDirectoryContinuation(viewModel, completion)
            // Label 0 is the first entry. It saves the view model and moves to label 1 before
            // starting the read, so a resume lands in the else branch.
            if (cont.label == 0) {
                cont.savedViewModel = viewModel
                cont.label = 1
                val folder = viewModel.currentDirectory?.path
                val read: suspend () -> List<Song> = {
                    withContext(Dispatchers.IO) {
                        // A null folder or the pseudo folder keeps every song. Otherwise only
                        // songs whose direct parent equals the folder are kept, so songs in
                        // subfolders are left out.
                        viewModel.allSongs().filter { folder == null || folder == ALL_PATH || File(it.path).parent == folder }
                    }
                }
                val result = read.startCoroutineUninterceptedOrReturn(cont as Continuation<List<Song>>)
                // The suspension marker is passed up, and the read's continuation calls back into
                // this method later.
                if (result === COROUTINE_SUSPENDED) return result
                cont.result = result
            } else {
                // On a resume the stored result is rethrown if it holds a failure.
                Result<Any?>(cont.result).throwOnFailure()
            }
            val model = cont.savedViewModel!!
            cont.songs = cont.result as List<*>
            // The songs are posted and the loading flag is cleared, so the page may be updated
            // from any thread.
            model.songs.postValue(app.ui.sortByArrangement(cont.songs as List<Song>, model.sortType))
            model.isLoading.postValue(false)
            return Unit
        }
    }
}
