/*
 * Starts a coroutine in a given scope and turns a null context or a null start mode into launch's
 * own defaults.
 */
package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** kotlinx.coroutines' launch with its defaults spelled out (null context/start = the defaults). */
object Coroutines {
    /**
     * An empty context adds nothing, so the coroutine runs in the scope's own context, and DEFAULT
     * start schedules it right away.
     */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)
}
