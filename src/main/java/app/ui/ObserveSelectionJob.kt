package app.ui

import bravevel.mp3cutter.musiceditor.viewmodel.AudioPickMultiSearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Follows the picked songs of the search pick screen and keeps its selected-songs panel in step. */
class ObserveSelectionJob(private val fragment: AudioPickFragment, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = fragment.viewModel as? AudioPickMultiSearchViewModel ?: return
        viewModel.songStore.selectedSongs().collect {
            fragment.panelManager?.refresh()
            fragment.adapter.notifyDataSetChanged()
        }
    }
}
