// Stand-in for a shrunk RxJava timed operator (c_2(source, unit, scheduler)): debounce of the query stream; its time value is lost in the app's code, DEBOUNCE_MS is a guess.
package io.reactivex.rxjava3.internal.operators.flowable

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import org.reactivestreams.Subscriber
import java.util.concurrent.TimeUnit

class c_2<T : Any>(private val source: Flowable<T>, private val unit: TimeUnit, private val scheduler: Scheduler) : Flowable<T>() {
    override fun subscribeActual(s: Subscriber<in T>) {
        source.debounce(unit.convert(DEBOUNCE_MS, TimeUnit.MILLISECONDS), unit, scheduler).subscribe(s)
    }

    companion object {
        const val DEBOUNCE_MS = 300L
    }
}
