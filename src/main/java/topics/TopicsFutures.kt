/*
 * Turns a topics request, run inside a coroutine, into a ListenableFuture, so callers that do not
 * use coroutines can still receive the response.
 */
package topics

import adservices.TopicsRequest
import adservices.TopicsResponse
import adservices.TopicsService
import androidx.work.o_2
import com.google.common.util.concurrent.ListenableFuture
import coroutines.Coroutines
import coroutines.scopeOf
import dispatch.DispatcherHolder
import futures.FutureAdapter

abstract class TopicsFutures {

    class Api33Impl(
        service: TopicsService
    ) : TopicsFutures() {
        /**
         * Exposed to Java as a plain field. It holds the service passed to the constructor.
         */
        @JvmField
        val service: o_2 = service

        /**
         * Starts the request with async in a scope built on the shared dispatcher. The adapter
         * then converts that async result into a future. The call returns at once, without waiting
         * for the service.
         */
        fun getTopics(request: TopicsRequest): ListenableFuture<TopicsResponse> {
            return FutureAdapter.toListenableFuture(Coroutines.async(
                scopeOf(DispatcherHolder.dispatcher)) {
                    service.a(request)
            })
        }
    }
}
