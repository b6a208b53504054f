package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A view model with one state stream ([stateData]) that its screen observes. */
abstract class BaseViewModel<S> : ViewModel() {

    class StateEvent<out T>(val data: T?, val code: Int = 0)

    private val mutableState = MutableLiveData<StateEvent<S>>()
    val stateData: LiveData<StateEvent<S>> = mutableState

    /** Sets the state on the main thread. */
    fun emit(event: StateEvent<S>) {
        mutableState.value = event
    }
}
