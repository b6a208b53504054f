package base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the view models: one state stream that the screens observe. Events carry any content,
 * as subclasses post states of other types than S (song lists, ringtone results).
 */
abstract class BaseViewModel<S> : ViewModel() {

    class StateEvent<out T>(val content: T?, val code: Int = 0) {
        val data: T? get() = content
        val value: T? get() = content
        val state: T? get() = content
    }

    private val mutableState = MutableLiveData<StateEvent<*>>()
    val state: LiveData<StateEvent<*>> = mutableState

    /** Sets the state on the main thread. */
    open fun updateState(event: StateEvent<*>) {
        mutableState.value = event
    }

    fun sendEvent(event: StateEvent<*>) = updateState(event)

    /** Sets the state from any thread. */
    fun postEvent(event: StateEvent<*>) = mutableState.postValue(event)

    fun postState(event: StateEvent<*>) = postEvent(event)

    fun dispatch(event: StateEvent<*>) = updateState(event)

    fun setState(block: () -> S) = updateState(StateEvent(block(), 11))

    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block)

    fun runSuspend(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block)
}
