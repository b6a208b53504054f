/*
 * Emits a source value only after 100 ms pass with no newer value, because each new value cancels
 * the pending delayed job and launches another on scope.
 */
package app.ui.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun LiveData<Any?>.debounce(scope: CoroutineScope): MediatorLiveData<Any?> {
    val debouncedLiveData = MediatorLiveData<Any?>()
    var job: Job? = null
    val debounceInterval: Long = 100
    debouncedLiveData.addSource(this) { value ->
        job?.cancel()
        job = scope.launch {
            delay(debounceInterval)
            // Setting value on a MediatorLiveData must happen on the main thread, so scope has to
            // dispatch there.
            debouncedLiveData.value = value
        }
    }
    return debouncedLiveData
}
