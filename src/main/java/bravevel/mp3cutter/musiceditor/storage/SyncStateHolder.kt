/*
 * Shared holder of sync progress and sort result as state flows that both start at null, plus a
 * mutable pending counter.
 */
package bravevel.mp3cutter.musiceditor.storage

import dev.android.player.app.business.data.SortStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SyncStateHolder {

    val progressState = MutableStateFlow<Int?>( null )
    val progressFlow : StateFlow<Int?> = progressState

    val resultState = MutableStateFlow<SortStatus?>( null )
    val resultFlow : StateFlow<SortStatus?> = resultState

    var pendingCount = 0
}
