/*
 * Holds RxJava subscriptions per fragment until a main-thread message whose obj is that fragment
 * disposes them all and drops its entry.
 */
package app.rx

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.WeakHashMap

/** Keeps each fragment's subscriptions; a message whose obj is the fragment disposes them. */
object DisposableBinder {
    private val disposables = WeakHashMap<Fragment, CompositeDisposable>()

    val handler: Handler = Handler(Looper.getMainLooper()) { message ->
        disposables.remove(message.obj)?.dispose()
        true
    }

    fun bind(fragment: Fragment, disposable: Disposable) {
        // The first bind for a fragment creates its CompositeDisposable and later binds add to it,
        // so one message disposes every subscription bound so far.
        disposables.getOrPut(fragment) { CompositeDisposable() }.add(disposable)
    }
}
