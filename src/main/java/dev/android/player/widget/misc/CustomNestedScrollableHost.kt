/*
 * Keeps drags on a nested scrollable view away from the nearest ancestor ViewPager2, unless the
 * drag runs across the pager's axis or the view cannot scroll further. On DOWN the host asks its
 * ancestors not to intercept. Each MOVE past the touch slop then keeps or lifts that request.
 */
package dev.android.player.widget.misc

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class CustomNestedScrollableHost : FrameLayout {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Uses the first child if it is a RecyclerView, otherwise that child's own first child. It is
     * null when there are no children, when the first child is not a ViewGroup, or when that
     * ViewGroup is empty, and then every scroll check is false.
     */
    private val child: View? get() = if (childCount > 0 && getChildAt(0) is RecyclerView) getChildAt(0) else
        if (childCount > 0) (getChildAt(0) as? ViewGroup)?.getChildAt(0) else null

    private val parentViewPager: ViewPager2? get() {
        var v: View? = parent as? View
        while (v != null && v !is ViewPager2) v = v.parent as? View
        return v as? ViewPager2
    }

    /**
     * Negates the delta's sign to get the scroll direction: a finger moving right or down
     * (positive delta) checks scrolling toward the start (-1). Unknown orientations throw.
     */
    fun canScrollInDirection(delta: Float, orientation: Int): Boolean {
        val direction = -delta.sign.toInt()
        return when(orientation) {
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
            ViewPager2.ORIENTATION_HORIZONTAL -> {
                val canScroll = child?.canScrollHorizontally(direction)
                Log.i("llc_touch", "direction=${direction},child?.canScrollHorizontally(direction):${canScroll}")
                canScroll ?: false
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val vpager = parentViewPager ?: return super.onInterceptTouchEvent(e)
        val orientation = vpager.orientation
        // If the content cannot move either way, the pager handles the gesture normally and the
        // DOWN point is not recorded.
        if (!canScrollInDirection(-1f, orientation) && !canScrollInDirection(1f, orientation)) {
            return super.onInterceptTouchEvent(e)
        }
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = e.x; lastTouchY = e.y
                parent.requestDisallowInterceptTouchEvent(true)  // 防止 ViewPager 拦截滑动
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are measured from the DOWN point, not from the previous MOVE, so they add
                // up over the whole gesture.
                val dx = e.x-lastTouchX; val dy = e.y-lastTouchY
                val isHor = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // 判断用户滑动属于那个方向
                val vor = abs(dx)*(if (isHor)0.5f else 1f)
                // The component along the pager's axis is halved. In a horizontal pager, dx 40 and
                // dy 30 give vor 20 and hor 30, so the drag counts as across the axis.
                val hor = abs(dy)*(if (isHor)1f else 0.5f)
                if (vor > touchSlop || hor > touchSlop) {
                    // Drags across the axis are handed back to the ancestors. Drags along it stay
                    // with the child only while it can still scroll that way.
                    if (isHor == hor > vor) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else if (canScrollInDirection(if(isHor)dx else dy, orientation)) {
                        // 子 View 能滚， 不拦截
                        parent.requestDisallowInterceptTouchEvent(true)  // 自己消费事件
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return super.onTouchEvent(ev)
    }
}
