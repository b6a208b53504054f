/*
 * Runs as a completion handler that moves a finished DeferredResult into a Completer's future. A
 * null throwable sets the completed value, a CancellationException cancels the future, and any
 * other throwable is set as its exception. Every branch marks the completer completed, but the
 * tag, future and cancellationFuture fields are cleared only when the delegate accepts the
 * outcome.
 */
package app.coroutine

import java.util.concurrent.CancellationException

import app.async.DeferredResult
import app.concurrent.Completer
import app.concurrent.CompleterFuture

class CancelCompletionHandler(
    val completer: Completer<Any?>,
    val deferred: DeferredResult<Any?>
) : Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        if (throwable == null) {
            // getCompleted is read only when no throwable was passed, which means the deferred
            // finished normally.
            val result = deferred.getCompleted()
            completer.completed = true
            completer.future?.let { completableFuture: CompleterFuture<Any?> ->
                if (completableFuture.delegate.set(result)) {
                    completer.tag = null
                    completer.future = null
                    completer.cancellationFuture = null
                }
            }
        } else if (throwable is CancellationException) {
            // cancel the future
            completer.completed = true
            completer.future?.let { completableFuture: CompleterFuture<Any?> ->
                if (completableFuture.delegate.cancel(true)
                ) {
                    completer.tag = null
                    completer.future = null
                    completer.cancellationFuture = null
                }
            }
        } else {
            completer.completed = true
            completer.future?.let { completableFuture: CompleterFuture<Any?> ->
                if (completableFuture.delegate.setException(throwable)) {
                    completer.tag = null
                    completer.future = null
                    completer.cancellationFuture = null
                }
            }
        }
    }
}
