package util

import android.app.Activity
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** True when [fragment] can't be touched: not added, detached, or [host] is gone or finishing. */
fun isFragmentUnusable(fragment: Fragment, host: Activity?): Boolean =
    !(fragment.isAdded && !fragment.isDetached && host != null && !host.isFinishing)

/** True when the fragment's view can't be touched: no [binding], or the fragment is not attached to a running activity. */
fun Fragment.isViewInvalid(binding: ViewBinding?): Boolean = binding == null || isFragmentUnusable(this, activity)

/** A click listener that lets one click through per half second. */
fun View.noDoubleTapEvents(action: () -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last.let { it == null || now - it >= 500 }) {
            last = now
            action()
        }
    }
}
