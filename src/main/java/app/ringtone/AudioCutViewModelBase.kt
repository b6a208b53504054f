package app.ringtone

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import appcontext.AppContextHolder
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import bravevel.mp3cutter.musiceditor.viewmodel.BaseRingtoneViewModel
import dev.android.player.framework.data.model.Directory
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** The device's audio page of the ringtone selection screen: the songs of one folder, or a file picked elsewhere. */
open class AudioCutViewModelBase : BaseRingtoneViewModel() {

    val isRingtone = MutableLiveData(false)
    var trim: String?
        get() = sourceUri
        set(value) { sourceUri = value }
    var subreason: String?
        get() = sourceName
        set(value) { sourceName = value }

    var directories: List<Directory>? = null
    var currentDirectory: Directory? = null

    /** The pseudo folder that holds every song. */
    val defaultDirectory: Directory = Directory().apply {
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

    private fun allSongs(): List<Song> = AudioSyncUtil.pendingSongs.get() ?: AudioSyncUtil.syncedAudios.value ?: emptyList()

    /** Reads the device's songs when no sync has run yet. */
    suspend fun checkEmptyLiveData() {
        if (AudioSyncUtil.pendingSongs.get() == null) withContext(Dispatchers.IO) { AudioSyncUtil.sync(AppContextHolder.appContext) }
    }

    /** One folder per parent folder of the songs, after the pseudo folder of all of them. */
    suspend fun initDirectory() {
        checkEmptyLiveData()
        val all = allSongs()
        directories = listOf(defaultDirectory.apply { songCount = all.size }) +
            all.groupBy { File(it.path).parent ?: "" }.map { (folder, list) ->
                Directory().apply { name = File(folder).name; path = folder; songCount = list.size }
            }
        InitDirectoryCoroutine(this).initDirectoryData()
        loadMusic()
    }

    /** Shows the songs of the current folder. */
    fun loadMusic() {
        val folder = currentDirectory?.path
        val list = allSongs().filter { folder == null || folder == ALL_PATH || File(it.path).parent == folder }
        songs.postValue(list)
        isLoading.postValue(false)
    }

    override fun refreshData() = loadMusic()

    /** Opens the system picker for an audio file. */
    fun requestPickAudioContent(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE))
    }

    override fun E(value: Boolean) {
        super.E(value)
        playbackEvent.postValue(value)
    }

    companion object {
        const val ALL_PATH = "all/audio"
    }
}
