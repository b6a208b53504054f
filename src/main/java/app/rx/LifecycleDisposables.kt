/*
 * Ties one RxJava subscription to a fragment's lifecycle through a lifecycle observer, with no
 * shared state.
 */
package app.rx

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.rxjava3.disposables.Disposable

/** Disposes [disposable] when [fragment] is destroyed. */
fun bindToLifecycle(fragment: Fragment, disposable: Disposable) {
    // Every other lifecycle event is ignored, and only ON_DESTROY disposes.
    fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose()
    })
}
