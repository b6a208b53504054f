/*
 * Runs block in the owner's lifecycleScope through repeatOnLifecycle, so it starts each time the
 * lifecycle reaches minState and is cancelled whenever it drops below.
 */
package app.ui.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun LifecycleOwner.launchOnLifecycle(minState: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch {
        val lifecycle = lifecycle
        // This check runs inside the launched coroutine, so an INITIALIZED minState fails there
        // and not in the caller.
        require(minState != Lifecycle.State.INITIALIZED) { "repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state." }
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            lifecycle.repeatOnLifecycle(minState, block)
        }
    }
}
