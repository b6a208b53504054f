package app.ui

import android.view.View
import bravevel.mp3cutter.musiceditor.view.FaqAnswerSort

/** Retry of a FAQ answer's animation that failed to load (kind 1: the sort answer). */
class RetryClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> (target as FaqAnswerSort).let { sort ->
                val url = sort.animationUrl ?: return
                // Show the loading state until the animation is loaded
                sort.binding.clAnimationLoading.visibility = View.VISIBLE
                sort.binding.lavLoading.visibility = View.VISIBLE
                sort.binding.groupLoadingFailed.visibility = View.GONE
                sort.setAnimationUrl(url)
            }
        }
    }
}
