// Stand-in for a shrunk RxJava operator (d_2(source)): distinctUntilChanged of the query stream.
package io.reactivex.rxjava3.internal.operators.flowable

import io.reactivex.rxjava3.core.Flowable
import org.reactivestreams.Subscriber

class d_2<T : Any>(private val source: Flowable<T>) : Flowable<T>() {
    override fun subscribeActual(s: Subscriber<in T>) {
        source.distinctUntilChanged().subscribe(s)
    }
}
