/*
 * Lets the first child of this frame keep drags that a surrounding ViewPager2 would otherwise
 * take. The pager's orientation decides which drag component counts as along its axis. On DOWN,
 * ancestors are told not to intercept, and MOVE events past the touch slop restore or keep that
 * request.
 */
package dev.android.player.widget.misc

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class NestedScrollableHost : FrameLayout {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    private val parentViewPager: ViewPager2? get() {
        var v: View? = parent as? View
        while (v != null && v !is ViewPager2) v = v.parent as? View
        return v as? ViewPager2
    }

    fun canScrollInDirection(delta: Float, orientation: Int): Boolean {
        // A positive delta means the finger moved right or down, which checks whether the child
        // can scroll back toward its start (direction -1).
        val direction = -delta.sign.toInt()
        return when(orientation) {
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val vpager = parentViewPager ?: return super.onInterceptTouchEvent(e)
        val orientation = vpager.orientation
        // A child that cannot scroll in either direction gets no special handling.
        if (!canScrollInDirection(-1f, orientation) && !canScrollInDirection(1f, orientation)) {
            return super.onInterceptTouchEvent(e)
        }
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = e.x; lastTouchY = e.y
                parent.requestDisallowInterceptTouchEvent(true)  // 防止 ViewPager 拦截滑动
            }
            MotionEvent.ACTION_MOVE -> {
                // Both deltas are taken from the DOWN position, so they cover the whole gesture so
                // far.
                val dx = e.x-lastTouchX; val dy = e.y-lastTouchY
                val isHor = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // 判断用户滑动属于那个方向
                val k1 = abs(dx)*(if (isHor)0.5f else 1f)
                // In a vertical pager dy is halved: dx 30 and dy 40 give k1 30 and k2 20. The drag
                // therefore counts as across the axis, and ancestors may intercept.
                val k2 = abs(dy)*(if (isHor)1f else 0.5f)
                if (k1 > touchSlop || k2 > touchSlop) {
                    // Along-axis drags keep the disallow request only while the child can scroll
                    // further in the finger's direction. Otherwise ancestors may intercept again.
                    if (isHor == k2 > k1) {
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
}
