/*
 * ViewPager whose horizontal scroll reporting can be turned off with setCanScroll, and whose touch
 * handling swallows exceptions.
 */
package dev.android.player.widget.misc

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ViewPagerCompat : ViewPager {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var canScroll = true

    /**
     * While canScroll is false, this reports no horizontal scrolling in either direction.
     */
    override fun canScrollHorizontally(direction: Int): Boolean = canScroll && super.canScrollHorizontally(direction)

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Any exception from the base intercept logic is printed and treated as not intercepting.
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: Exception) { e.printStackTrace();false; }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A failing touch event is printed and still reported as consumed, so later events of the
        // gesture keep coming here.
        return try {
            super.onTouchEvent(event)
        } catch (e: Exception) { e.printStackTrace();true; }
    }

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }
}
