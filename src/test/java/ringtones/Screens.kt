package ringtones

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui.RingtoneTabsFragment
import org.robolectric.Shadows.shadowOf

/** The screens of a test; each settle runs the main looper and lays them out again, as frames would. */
class Screens : ArrayList<Activity>() {
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    fun settle(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            forEach { it.window.decorView.run { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) } }
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** The selection screen's tabs, turned to [tab] once they show it. */
    fun openTab(selection: FragmentActivity, tab: Int): RingtoneTabsFragment {
        fun tabs() = selection.supportFragmentManager.fragments.singleOrNull() as? RingtoneTabsFragment
        settle { tabs()?.view != null && tabs()!!.binding.tabLayout.getTabAt(tab) != null }
        return tabs()!!.also { it.binding.tabLayout.getTabAt(tab)!!.select() }
    }

    /** A finger's tap at the middle of [view], given to its window. */
    fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
    }
}
