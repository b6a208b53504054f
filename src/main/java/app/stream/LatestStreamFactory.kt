/*
 * Builds a string Observable fed by one shared event subject: events go into a Flowable with
 * latest-item backpressure, then through c_2 with a millisecond unit and the default scheduler,
 * then d_2, and back to an Observable. Every create call wraps the same SUBJECT.
 */
package app.stream

import strings.StringDecoder

import io.reactivex.rxjava3.core.Flowable as BaseFlowable

import io.reactivex.rxjava3.internal.functions.ObjectHelper as ArgumentChecks

import scheduling.SchedulerHolder

import subject.EventSubject

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.flowable.FlowableFromObservable
import io.reactivex.rxjava3.internal.operators.flowable.FlowableOnBackpressureBuffer
import io.reactivex.rxjava3.internal.operators.flowable.FlowableOnBackpressureDrop
import io.reactivex.rxjava3.internal.operators.flowable.FlowableOnBackpressureError
import io.reactivex.rxjava3.internal.operators.flowable.FlowableOnBackpressureLatest
import io.reactivex.rxjava3.internal.operators.flowable.c_2
import io.reactivex.rxjava3.internal.operators.flowable.d_2
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher

import java.util.Objects

import java.util.concurrent.TimeUnit

object LatestStreamFactory {

    /**
     * Single subject that is the source of every stream create returns.
     */
    val SUBJECT = EventSubject<String>()

    init {
        StringDecoder.decode("", "")
    }

    fun create(): ObservableFromPublisher<String> {
        // Цепочка собрана вручную: subject → Flowable по стратегии → операторы с TimeUnit и планировщиком → Observable.
        val strategy = BackpressureStrategy.LATEST
        val bufferSize = BaseFlowable.bufferSize()
        val source = SUBJECT
        Objects.requireNonNull(source, "source is null")
        Objects.requireNonNull(strategy, "strategy is null")
        val fromObservable = FlowableFromObservable<String>(source)
        var flowable: BaseFlowable<String> = fromObservable
        // With the strategy fixed to LATEST, this picks FlowableOnBackpressureLatest; MISSING
        // would keep the raw conversion, and the else branch covers BUFFER.
        when (strategy) {
            BackpressureStrategy.DROP -> flowable = FlowableOnBackpressureDrop(fromObservable)
            // Without downstream demand only the newest item is kept: if a, b, c arrive before a
            // request, only c is delivered.
            BackpressureStrategy.LATEST -> flowable = FlowableOnBackpressureLatest(fromObservable, null)
            BackpressureStrategy.MISSING -> {}
            BackpressureStrategy.ERROR -> flowable = FlowableOnBackpressureError(fromObservable)
            else -> {
                val capacity = BaseFlowable.bufferSize()
                // Throws if the default buffer size is not positive, before the buffer is built.
                ArgumentChecks.verifyPositive(capacity, "capacity")
                flowable = FlowableOnBackpressureBuffer(flowable, capacity, false, false, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
        }
        val unit = TimeUnit.MILLISECONDS
        val scheduler = SchedulerHolder.DEFAULT
        // Both null checks run before c_2 is built, so a null unit or scheduler fails here.
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(scheduler, "scheduler is null")
        val timed = c_2(flowable, unit, scheduler)
        val next = d_2(timed)
        // Converts the Flowable chain back into an Observable for callers.
        val observable = ObservableFromPublisher(next)
        StringDecoder.decode("", "")
        return observable
    }
}
