package bravevel.mp3cutter.musiceditor.storage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SyncStateHolder {

    val progressState = MutableStateFlow<Int?>( null )
    val progressFlow : StateFlow<Int?> = progressState

    val resultState = MutableStateFlow<Boolean?>( null )
    val resultFlow : StateFlow<Boolean?> = resultState

    var pendingCount = 0
}
