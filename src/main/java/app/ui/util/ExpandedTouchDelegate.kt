/*
 * Lets one parent pass touches to several child TouchDelegates. onTouchEvent offers each event to
 * every added delegate in the order they were added. The empty Rect handed to the base class is
 * never used, because the base onTouchEvent is overridden.
 */
package app.ui.util

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/** A parent's touch delegate that serves several enlarged child touch areas at once. */
class ExpandedTouchDelegate(view: View) : TouchDelegate(Rect(), view) {

    private val delegates = mutableListOf<TouchDelegate>()

    fun addDelegate(delegate: TouchDelegate) {
        delegates.add(delegate)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        var handled = false
        for (delegate in delegates) {
            // A delegate may move the event into its child's coordinates, so the original point is
            // restored before each delegate and again after the loop.
            event.setLocation(x, y)
            if (delegate.onTouchEvent(event)) {
                // The event counts as handled if any delegate took it, and the remaining delegates
                // still see it.
                handled = true
            }
        }
        event.setLocation(x, y)
        return handled
    }
}
