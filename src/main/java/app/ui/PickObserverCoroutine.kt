/*
 * Applies a SongQuery result to the list screen of an AudioPickFragment2. When the song list
 * changed it replaces the adapter items, filtering on Dispatchers.IO if items already exist. It
 * then refreshes play-state rows, syncs the folder title, renders the filter buttons, may scroll
 * to the end and updates the host activity's count. Any exception is printed and logged to
 * Analytics instead of propagating.
 */
package app.ui

import base.BaseViewModel
import strings.StringDecoder
import bravevel.mp3cutter.musiceditor.databinding.FragmentMediaPickBinding as PopupViewHolder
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
    val resultSource: BaseViewModel.StateEvent<*>,
    val fragment: AudioPickFragment2
) {
    /**
     * Keeps the query's songs that match the filter type, in their original order. It throws if
     * query.songs is null.
     */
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
            // Stops silently when the event's value is not a SongQuery.
            val query = resultSource.value as? SongQuery ?: return
            val isServiceRunning = AudioSyncService.controller.isServiceRunning
            // While the sync service runs, a result with no songs is dropped if the adapter is
            // also empty, leaving the loading state untouched.
            if (isServiceRunning) {
                val emptyList = query.songs?.isEmpty() ?: true
                if (emptyList && fragment.adapter.items.isEmpty()) {
                    return
                }
            }
            val querySongs = query.songs
            if (querySongs != null) {
                // If songs unchanged, just update UI state
                if (querySongs == fragment.adapter.items) {
                    fragment.hideLoading()
                    if (query.songs!!.isEmpty()) {
                        fragment.showEmptyView()
                    }
                } else {
                    val vm = fragment.viewModel
                    // Multi-select uses filter type NONE, and single pick uses PICK.
                    val filterType = if (vm.multiSelect) AudioSyncUtil.AudioFilterType.NONE else AudioSyncUtil.AudioFilterType.PICK
                    val existing = fragment.adapter.items
                    // The first load, with no existing items, takes the query's songs unfiltered.
                    // Later loads are filtered on Dispatchers.IO.
                    val filteredSongs: List<Any> = if (existing.isNullOrEmpty()) {
                        query.songs!!
                    } else {
                        val job = FilteredSongsCoroutine(query, filterType)
                        withContext(Dispatchers.IO) { job.invokeSuspend() }
                    }
                    if (filteredSongs.isEmpty()) {
                        fragment.showEmptyView()
                    } else {
                        val b = fragment.binding!! as PopupViewHolder
                        val headerContainer = b.headerGroup
                        headerContainer.visibility = 0
                        val oldItems = fragment.adapter.items
                        // When the new list differs from the old one, the view model resyncs its
                        // song indexes against the new adapter items before the full refresh.
                        var hasPendingSelection = (oldItems != filteredSongs)
                        fragment.adapter.items = filteredSongs
                        val newItems = fragment.adapter.items
                        if (hasPendingSelection) {
                            val playerVm = fragment.viewModel
                            playerVm.syncSongIndexes(newItems)
                            hasPendingSelection = false
                        }
                        fragment.adapter.notifyDataSetChanged()
                    }
                    fragment.hideLoading()
                }
            }

            val sortOrder = query.sortOrder
            if (sortOrder != null) {
                val sortField = sortOrder.sortField
                // sortField is used as an adapter position. A value of -1 refreshes everything. A
                // value within range refreshes that row with the play-state payload, also
                // refreshes a non-negative tieBreaker row, and scrolls to sortField. Any other
                // value does nothing.
                if (sortField == -1) {
                    fragment.adapter.notifyDataSetChanged()
                } else {
                    val itemCount = fragment.adapter.itemCount
                    if (sortField < itemCount && sortField >= 0) {
                        fragment.adapter.notifyItemChanged(sortField, "payloads_play_state")
                        val tieBreaker = sortOrder.tieBreaker
                        val tieBreakerIndex = if (tieBreaker != null && tieBreaker.toInt() >= 0) tieBreaker.toInt() else null
                        if (tieBreakerIndex != null) {
                            fragment.adapter.notifyItemChanged(tieBreakerIndex, "payloads_play_state")
                        }
                        val b2 = fragment.binding!! as PopupViewHolder
                        val filList = b2.recycleview
                        ViewBoundsUtil.scrollToPosition(sortField, filList)
                    }
                }
            }
            // Ensure header title matches the ViewModel directory
            val titleView = (fragment.binding!! as PopupViewHolder).folderSelected
            if (titleView.text != fragment.viewModel.currentDirectory.name) {
                val titleView2 = (fragment.binding!! as PopupViewHolder).folderSelected
                val vm2 = fragment.viewModel
                titleView2.text = vm2.currentDirectory.name
            }
            val filterState = query.filter
            if (filterState != null) {
                fragment.renderButtonState(filterState)
                // When the filter is enabled and the last song is visible, the list scrolls to the
                // last item in a posted runnable rather than immediately.
                if (filterState.enabled == true) {
                    if (fragment.isLastSongVisible()) {
                        val b3 = fragment.binding!! as PopupViewHolder
                        val listView = b3.recycleview
                        listView.post { listView.scrollToPosition(fragment.adapter.itemCount - 1) }
                    }
                }
            }
            val maxYear = query.maxYear
            if (maxYear != null) {
                // maxYear is converted to Int and passed to updateCount only when the host
                // activity is an AudioPickActivity.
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
