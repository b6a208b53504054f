/*
 * A TabLayout that follows its own scrolling and, once scrolling settles, records which tab
 * positions are on screen. A touch down sets isTouching. Scroll changes made during a touch mark
 * state 1, and those made without a touch mark state 2 and start polling. A main-looper handler
 * checks scrollY every 80 ms until the finger is up and the position stops changing. It then
 * returns the state to idle, and that transition recomputes visibleTabs.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import com.android.billingclient.api.m0_2
import com.google.android.material.tabs.TabLayout
import app.listeners.ScrollPostRunnable
import listeners.ScrollInitRunnable
import app.ui.util.ScreenUtils
import strings.StringDecoder
import util.ViewPostRunnable

class ObservableScrollView : TabLayout {

    companion object {
        /**
         * State 1 is set while the user's finger is scrolling and state 2 when a scroll happens
         * with no touch.
         */
        const val SCROLL_STATE_IDLE = 0

        /**
         * Goes through setScrollState so that reaching idle refreshes visibleTabs.
         */
        fun resetScrollState(view: ObservableScrollView) {
            view.setScrollState(SCROLL_STATE_IDLE)
        }
    }

    @JvmField
    val visibleTabs = LinkedHashSet<Int>()
    private var isTouching = false
    private var scrollState = SCROLL_STATE_IDLE
    private val scrollHandler: Handler by lazy { Handler(Looper.getMainLooper(), object : Handler.Callback {
        // The MIN_VALUE sentinel makes the first poll always count as a change. Idle therefore
        // needs two equal readings 80 ms apart: for example, the first poll reads 0 against
        // MIN_VALUE and reschedules, and the second reads 0 against 0 and resets.
        private var lastScrollY = Int.MIN_VALUE

        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                1 -> {
                    val scrollY = this@ObservableScrollView.scrollY
                    if (isTouching || lastScrollY != scrollY) {
                        lastScrollY = scrollY
                        // Removing pending messages first keeps at most one poll queued.
                        scrollHandler.removeMessages(1)
                        scrollHandler.sendEmptyMessageDelayed(1, 80)
                    } else {
                        lastScrollY = Int.MIN_VALUE
                        resetScrollState(this@ObservableScrollView)
                    }
                    return true
                }

                else -> return false
            }
        }
    }) }

    /**
     * A null context throws at once because of the non-null assertion in each constructor.
     */
    constructor(context: Context?) : super(context!!) {
        post(ViewPostRunnable(this, 1))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        post(ScrollPostRunnable(this, 1))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        post(ScrollInitRunnable(this, 0))
    }

    fun setOnScrollListener(onScrollListener: SourceOrdinalMap?) {
    }

    private fun setScrollState(newState: Int) {
        // Acts only on a real change, so repeated idle calls do not recompute the visible tabs.
        if (scrollState != newState) {
            scrollState = newState
            if (newState == SCROLL_STATE_IDLE) {
                updateVisibleTabs()
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN sets the flag here; it is cleared in onTouchEvent on up or cancel.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.d("ObservableScrollView", StringDecoder.decode("", "") + ev.action)
            isTouching = true
        }
        return super.onInterceptTouchEvent(ev)
    }

    interface SourceOrdinalMap {
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        Log.d(
            "ObservableScrollView",
            String.format(StringDecoder.decode("", ""), isTouching, oldl, l, oldt, t)
        )
        // During a touch no poll is scheduled; polling begins when the finger lifts.
        if (isTouching) {
            setScrollState(1)
            return
        }
        setScrollState(2)
        scrollHandler.removeMessages(1)
        scrollHandler.sendEmptyMessageDelayed(1, 80)
    }

    /**
     * A tab counts as visible when its right edge is at most half a tab width past the screen
     * width and at least half a width plus m0_2.h(10) from the left. For example, with a 200 px
     * tab and a 1080 px screen, a tab at x=950 ends at 1150 ≤ 1180 and counts, while one at x=1000
     * ends at 1200 and does not.
     */
    fun updateVisibleTabs() {
        val currentVisibleTabs = mutableSetOf<Int>()
        try {
            for (i in 0 until tabCount) {
                // The first child is taken as the strip that holds the tab views; any exception in
                // this pass returns early and leaves visibleTabs unchanged.
                val tabStrip = getChildAt(0) as ViewGroup
                val tabView = tabStrip.getChildAt(i)
                if (tabView != null) {
                    val tabRect = IntArray(2)
                    tabView.getLocationOnScreen(tabRect)
                    if (tabRect[0] + tabView.width <= ScreenUtils.getScreenWidth(context) + (tabView.width / 2) && tabRect[0] + tabView.width >= (tabView.width / 2) + m0_2.h(
                            10
                        )
                    ) {
                        currentVisibleTabs.add(i)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            currentVisibleTabs.forEach { pos ->
                if (!visibleTabs.contains(pos)) {

                }
            }
            // Clearing and refilling replaces the old set rather than merging into it.
            visibleTabs.clear()
            visibleTabs.addAll(currentVisibleTabs)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eventAction = event.action

        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            Log.d("ObservableScrollView", StringDecoder.decode("", "") + event.action)
            // Lifting or cancelling ends the touch and schedules a poll to detect when scrolling
            // settles.
            isTouching = false
            scrollHandler.removeMessages(1)
            scrollHandler.sendEmptyMessageDelayed(1, 80)
        }
        return super.onTouchEvent(event)
    }
}
