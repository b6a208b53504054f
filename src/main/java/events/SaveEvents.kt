package events

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Tells that the app saved a new output file (a merge); [saved] counts the saves of this run. */
object SaveEvents {
    private val savedCount = MutableStateFlow(0)
    val saved: StateFlow<Int> = savedCount

    fun onSaved() {
        savedCount.value = savedCount.value + 1
    }
}
