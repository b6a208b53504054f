/*
 * Drives a search screen for picking a device audio file. The shared audio list is filtered to
 * pickable audio, merged with songs restored from saved state, scoped by the default keyword's
 * path, then sorted and filtered by the typed key and posted as a StateEvent with code 11.
 * restoreState supplies the sort order and pre-selected songs, so it must run before a search for
 * them to count. Tapping a song checks local files, resolves a URI and returns it with the title
 * to the hosting SearchActivity.
 */
package app.ringtone

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import bravevel.mp3cutter.musiceditor.activity.SearchActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView
import base.BaseViewModel
import player.AppConfig
import strings.StringDecoder
import dev.android.player.app.business.data.SortStatus
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.contacts.MediaUriResolver
import app.query.SongQuery
import app.ui.util.Analytics

/**
 * ViewModel for importing ringtone audio from local device files.
 *
 * Extends [SearchViewModel] and provides:
 * - Local media store search and filtering
 * - Pre-selected song support for quick re-selection
 * - Result delivery as a URI string back to [SearchActivity]
 */
class SearchRingtoneDeviceViewModel : SearchViewModel() {

    /**
     * Null until restored; getSortStatus then falls back to dateAdded with direction -1.
     */
    private var ringSortStatus: SortStatus? = null

    /** Songs that were pre-selected before the search session started. */
    private var selectedSongs: List<Song> = emptyList()

    override fun getAudioFilterType(): AudioSyncUtil.AudioFilterType = AudioSyncUtil.AudioFilterType.PICK

    override fun getSourceType(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_SEARCH_RINGTONE_DEVICE

    override fun getListSource(): BaseAudioItemView.Source = BaseAudioItemView.Source.SOURCE_SEARCH_RINGTONE_DEVICE

    /**
     * Any exception in the steps below is printed and swallowed, leaving the screen open with no
     * result.
     */
    override fun onSongSelected(context: Context, position: Int, song: Song) {
        super.onSongSelected(context, position, song)
        try {
            var isCloud = false
            // A song counts as cloud when its path contains one decoded marker or its album name
            // equals another; cloud songs skip the local existence and size checks.
            isCloud = song.path.contains(StringDecoder.decode(
                "",
                ""
            )) || song.albumName == StringDecoder.decode(
                "",
                ""
            )
            if (!isCloud) {
                if (!song.exists()) {
                    // If the local file no longer exists, we cannot import from it.
                    return
                }
                // Example: a local file that exists but reports duration 0 or size 0 returns here
                // with nothing delivered.
                if (song.duration <= 0 || song.size <= 0) {
                    // If the local file appears invalid (zero duration or size), we cannot import from it.
                    return
                }
            }

            // A null URI from the resolver ends the selection without any result.
            val resolved = MediaUriResolver.resolveSongUri(context, song) ?: return

            val selectedPath =
                resolved.toString()
            val selectedName = song.title
            Analytics.logEvent(
                StringDecoder.decode(
                    "",
                    ""
                ),
                StringDecoder.decode("", "")
            )
            // Cloud picks log a second analytics event on top of the general one.
            if (isCloud) {
                Analytics.logEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            (context as? SearchActivity)?.finishWithResult(selectedPath, selectedName!!)
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    /**
     * A saved keyword wins; with no bundle or no stored key, defaultKeyword is used.
     */
    override fun restoreKeyword(savedInstanceState: Bundle?): String {
        return savedInstanceState?.getString(
            StringDecoder.decode(
                "",
                ""
            ), defaultKeyword
        ) ?: defaultKeyword
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        ringSortStatus = savedInstanceState?.getParcelable(
            StringDecoder.decode(
                "",
                ""
            )
        )
        // With no bundle or list, selectedSongs stays empty, so searches use device audio alone.
        selectedSongs = savedInstanceState?.getParcelableArrayList(
            StringDecoder.decode(
                "",
                ""
            )
        ) ?: emptyList()
    }

    override fun getSortStatus(): SortStatus {
        return ringSortStatus ?: SortStatus("dateAdded", -1)
    }

    /**
     * Merge pre-selected songs with the device music library and run the search.
     */
    override fun searchFromTargetPath(key: String) {
        // Cancelling the older job stops it at its withContext suspension, so it cannot overwrite
        // newer results.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            isSearching = true
            val deviceAudios =
                AudioSyncUtil.filterAudios(
                    AudioSyncUtil.audiosLiveData.value.orEmpty(),
                    AudioSyncUtil.AudioFilterType.PICK
                )

            // The set drops a pre-selected song that also appears in the device list, based on
            // Song equality.
            val mergedAudios = mutableSetOf<Song>().apply {
                if (selectedSongs.isNotEmpty()) {
                    addAll(selectedSongs)
                }
                addAll(deviceAudios)
            }

            val baseAudios = mergedAudios.toList()
            // The literal All Audios means no folder scope; any other keyword is used as a path
            // filter.
            val scopedAudios = if (defaultKeyword != "All Audios") {
                AudioSyncUtil.filterByPath(baseAudios, defaultKeyword)
            } else {
                baseAudios
            }

            val sortedAudios = SongSorter.filterAndSortSongs(
                currentKeyword = key,
                songs = scopedAudios,
                currentSort = getSortStatus()
            )
            // With auto-select on, a pending path missing from these results is consumed and
            // cleared, so it is not applied to a list that lacks it.
            if (isAutoSelect) {
                val pendingPath = AppConfig.pendingSelectionPath
                if (pendingPath != null) {
                    val exists = sortedAudios.any { it.path == pendingPath }
                    if (!exists) {
                        AppConfig.consumePending()
                        AppConfig.pendingSelectionPath = null
                    }
                }
            }
            // The list and event are published on the main thread; isSearching is reset afterwards
            // back on IO.
            withContext(Dispatchers.Main) {
                filteredSongs = sortedAudios
                postEvent(
                    BaseViewModel.StateEvent(
                        SongQuery(songs = sortedAudios),
                        11
                    )
                )
            }
            isSearching = false
        }
    }

    /**
     * Each emission of the shared audio list reloads songs on IO with the current defaultKeyword.
     */
    private val devicesObserver = Observer<List<Song>> { audios ->
        viewModelScope.launch(Dispatchers.IO) { LoadSongsCoroutine(audios, this@SearchRingtoneDeviceViewModel, defaultKeyword).run() }
    }

    override fun startObserving() {
        AudioSyncUtil.audiosLiveData.observeForever(devicesObserver)
        AppConfig.addListener(this)
    }

    /**
     * observeForever has no lifecycle owner, so the observer must be removed here to stop updates
     * after clearing.
     */
    override fun onCleared() {
        AudioSyncUtil.audiosLiveData.removeObserver(devicesObserver)
        super.onCleared()
    }

    /**
     * Returns this view model whatever modelClass is asked for; the unchecked cast assumes callers
     * request this class.
     */
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SearchRingtoneDeviceViewModel() as T
        }
    }
}
