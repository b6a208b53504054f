/*
 * A one-shot layout listener that vertically centers the cover and title of a BaseSearchFragment
 * within its container. After the first layout pass it reads bounds and heights, then applies the
 * same translationY to both views so they move together.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import app.ui.util.ViewBoundsUtil
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.internal.g_2

class GlobalLayoutAdjuster(
    target: ImageView,
    val fragment: BaseSearchFragment
) : android.view.ViewTreeObserver.OnGlobalLayoutListener {
    val target: View = target

    override fun onGlobalLayout() {
        // Removed first, so each registration runs once, even when the fragment is no longer
        // added.
        target.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (!fragment.isAdded) return
        val binding = BaseSearchFragment.requireBinding(fragment)
        val container = binding.container
        val screenBounds = ViewBoundsUtil.getBounds(container)
        // The target center is half of the container's bottom minus the value g_2.c returns for
        // dp_60. For example, a bottom of 1200 and a value of 120 give 540.
        val screenCenterY = (screenBounds.bottom - g_2.c(fragment, R.dimen.dp_60)) / 2.0f
        
        val binding2 = BaseSearchFragment.requireBinding(fragment)
        val targetBounds = ViewBoundsUtil.getBounds(binding2.cover)
        val diff = screenCenterY - targetBounds.top.toFloat()

        val coverHeight = BaseSearchFragment.requireBinding(fragment).cover.height
        val titleHeight = BaseSearchFragment.requireBinding(fragment).titleView.height
        val totalHeight = (coverHeight + titleHeight).toFloat() / 2.0f
        
        // Puts the midpoint of the stacked cover and title on that center. For example, center
        // 540, cover top 300 and heights 200 and 80 give 240 - 140 = 100.
        val finalTranslate = diff - totalHeight
        BaseSearchFragment.requireBinding(fragment).cover.translationY = finalTranslate
        BaseSearchFragment.requireBinding(fragment).titleView.translationY = finalTranslate
    }
}
