package app.ui

import app.base.BaseViewModel
import strings.StringDecoder
import app.databinding.PopupViewHolder
import app.query.SongQuery
import app.ui.util.Analytics
import app.ui.util.ViewBoundsUtil
import bravevel.mp3cutter.musiceditor.activity.AudioPickActivity
import bravevel.mp3cutter.musiceditor.storage.AudioSyncService
import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import dev.android.player.framework.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PickObserverCoroutine(
    val resultSource: BaseViewModel.StateEvent<SongQuery>,
    val fragment: AudioPickFragment2
) {
    class FilteredSongsCoroutine(
        val query: SongQuery,
        val filterType: AudioSyncUtil.AudioFilterType
    ) {
        suspend fun invokeSuspend(): List<Song> {
            val list = ArrayList<Song>()
            for (song in query.songs!!) {
                if (AudioSyncUtil.matchesFilter(filterType, song)) {
                    list.add(song)
                }
            }
            return list
        }
    }

    suspend fun invokeSuspend() {
        try {
            val query = resultSource.value ?: return
            val isServiceRunning = AudioSyncService.isRunning()
            if (isServiceRunning) {
                val emptyList = query.songs?.isEmpty() ?: true
                if (emptyList && fragment.getAdapter().items.isEmpty()) {
                    return
                }
            }
            val querySongs = query.songs
            if (querySongs != null) {
                // If songs unchanged, just update UI state
                if (querySongs == fragment.getAdapter().items) {
                    AudioPickFragment2.updateRefreshState(fragment)
                    if (query.songs!!.isEmpty()) {
                        AudioPickFragment2.showDefaultHeader(fragment)
                    }
                } else {
                    val vm = fragment.mViewModel ?: throw UninitializedPropertyAccessException("mViewModel")
                    val filterType = if (vm.showAllAudio) AudioSyncUtil.AudioFilterType.NONE else AudioSyncUtil.AudioFilterType.PICK
                    val existing = fragment.getAdapter().items
                    val filteredSongs = if (existing.isNullOrEmpty()) {
                        query.songs!!
                    } else {
                        val job = FilteredSongsCoroutine(query, filterType)
                        withContext(Dispatchers.IO) { job.invokeSuspend() }
                    }
                    if (filteredSongs.isEmpty()) {
                        AudioPickFragment2.showDefaultHeader(fragment)
                    } else {
                        val b = fragment.binding!! as PopupViewHolder
                        val headerContainer = b.headerGroup
                        headerContainer.visibility = 0
                        val oldItems = fragment.getAdapter().items
                        fragment.hasPendingSelection = (oldItems != filteredSongs)
                        fragment.getAdapter().items = filteredSongs
                        val newItems = fragment.getAdapter().items
                        if (fragment.hasPendingSelection) {
                            val playerVm = fragment.mViewModel ?: throw UninitializedPropertyAccessException(StringDecoder.decode("", ""))
                            playerVm.updateSongs(newItems)
                            fragment.hasPendingSelection = false
                        }
                        fragment.getAdapter().notifyDataSetChanged()
                    }
                    AudioPickFragment2.updateRefreshState(fragment)
                }
            }

            val sortOrder = query.sortOrder
            if (sortOrder != null) {
                val sortField = sortOrder.sortField
                if (sortField == -1) {
                    fragment.getAdapter().notifyDataSetChanged()
                } else {
                    val itemCount = fragment.getAdapter().itemCount
                    if (sortField < itemCount && sortField >= 0) {
                        fragment.getAdapter().notifyItemChanged(sortField, "payloads_play_state")
                        val tieBreaker = sortOrder.tieBreaker
                        val tieBreakerIndex = if (tieBreaker != null && tieBreaker.toInt() >= 0) tieBreaker.toInt() else null
                        if (tieBreakerIndex != null) {
                            fragment.getAdapter().notifyItemChanged(tieBreakerIndex, "payloads_play_state")
                        }
                        val b2 = fragment.binding!! as PopupViewHolder
                        val filList = b2.recycleview
                        ViewBoundsUtil.scrollToPosition(sortField, filList)
                    }
                }
            }
            // Ensure header title matches the ViewModel directory
            val titleView = (fragment.binding!! as PopupViewHolder).titleView
            if (titleView.text != (fragment.mViewModel ?: throw UninitializedPropertyAccessException("mViewModel")).directory?.name) {
                val titleView2 = (fragment.binding!! as PopupViewHolder).titleView
                val vm2 = fragment.mViewModel ?: throw UninitializedPropertyAccessException("mViewModel")
                titleView2.text = vm2.directory?.name
            }
            val filterState = query.filter
            if (filterState != null) {
                AudioPickFragment2.updateConfirmButton(fragment, filterState)
                if (filterState.enabled == true) {
                    if (AudioPickFragment2.isLastSongVisible(fragment)) {
                        val b3 = fragment.binding!! as PopupViewHolder
                        val listView = b3.recycleview
                        listView.post(ActionRunnable(fragment, 0))
                    }
                }
            }
            val maxYear = query.maxYear
            if (maxYear != null) {
                val year = maxYear.toInt()
                val activity = fragment.activity
                if (activity is AudioPickActivity) {
                    activity.updateCount(year)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logException(e)
        }
    }
}
