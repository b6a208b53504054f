/*
 * Works out how much vertical screen space is left below lowerView in an AudioTracksFragment's
 * binding, minus the height of a visible ad container when hasAdContainer is set. Depending on the
 * sign and size of that leftover and on resizableView's current height, it shrinks resizableView,
 * restores it to wholeHeight, or only splits the leftover into thirds across the top margins of
 * upperView, middleView and lowerView. The ad height it measures is cached in the fragment's
 * viewModel, so later runs can reuse it while the ad reports zero height. Each change is applied
 * by reassigning layoutParams, which makes the view lay out again.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.c_2
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.util.ScreenUtils
import app.ui.util.isFragmentUnusable
import strings.StringDecoder
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import kotlin.math.abs

/**
 * Fits the resizable view and the top margins of the views below it into the space left
 * between the lowest view and the bottom of the screen, minus the ad container if there is one.
 */
class ViewLayoutAdjuster(
    val fragment: AudioTracksFragment,
    val hasAdContainer: Boolean
) : Runnable {
    /**
     * Reads positions with getLocationOnScreen, so the numbers only mean something once the views
     * have been laid out. Every path ends either in the early return after the negative-space
     * branch or in one of the three branches that follow it.
     */
    override fun run() {
        // Exits without touching anything when the fragment or its binding is unusable; the
        // binding!! uses below rely on this check having passed.
        if (isFragmentUnusable(fragment, fragment.binding)) return

        // Index 1 of the array receives the view's top edge in screen coordinates, and only that
        // index is read.
        val itemPos = IntArray(2)
        fragment.binding!!.lowerView.getLocationOnScreen(itemPos)

        val seekPos = IntArray(2)
        fragment.binding!!.middleView.getLocationOnScreen(seekPos)
        // Diagnostic log only; seekPos is not read anywhere else.
        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + seekPos[1])

        // The gap between the bottom of lowerView and the bottom of the screen. For example, a
        // screen height of 2000 with lowerView's top at 1500 and a height of 300 gives 200. It
        // goes negative when lowerView runs past the screen bottom.
        var space = ScreenUtils.getScreenHeight(fragment.requireContext()) - (itemPos[1] + fragment.binding!!.lowerView.height)
        val adHeight = if (hasAdContainer) {
            var innerAdHeight = 0

            // Walks three parents up from the binding root and keeps the result only if it is a
            // LinearLayout; any other ancestor leaves container null, and the ad then counts as
            // zero unless a height was cached.
            val container = fragment.binding!!.root.let { binding ->
                var p = binding.parent.parent.parent
                if (p is LinearLayout) p else null
            }

            val ad = container?.findViewById<FrameLayout>(R.id.ad_container)
            // A missing or hidden ad contributes nothing to the measured height.
            if (ad != null && ad.visibility == View.VISIBLE) {
                innerAdHeight = ad.height
            }

            // While the ad is not measured yet, fall back to the last known height
            if (innerAdHeight == 0 && fragment.viewModel.cachedAdHeight > 0) {
                innerAdHeight = fragment.viewModel.cachedAdHeight
            } else {
                // Any other result, zero included, replaces the cache. A measured ad overwrites an
                // older value, and zero is stored only when no positive value was cached.
                fragment.viewModel.cachedAdHeight = innerAdHeight
            }

            innerAdHeight
        } else 0

        // Continuing the example, an ad height of 150 leaves space at 50.
        space -= adHeight

        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + space)

        // Negative space means lowerView overlaps the ad or the screen bottom. This branch only
        // acts when resizableView is not already at wholeHeight, and it always returns, so the
        // branches below run only for non-negative space or a view already at wholeHeight.
        if (space < 0) {
            if (fragment.binding!!.resizableView.height != fragment.binding!!.resizableView.wholeHeight) {
                Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                // A small overflow is absorbed by the margins alone, and resizableView keeps its
                // height; a larger overflow also resets resizableView's height.
                if (abs(space) < 3 * m0_2.h(8)) {
                    // Adds a fixed amount back to the overflow. Each of the three margins then
                    // gets one third of the result (space / 36 * 12), less m0_2.h(3).
                    space += 3 * m0_2.h(16)
                    fragment.binding!!.upperView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        // For example, if space is 90 after the offset, each margin becomes 30
                        // minus m0_2.h(3).
                        params.topMargin = (space / 36.0f * 12f).toInt() - m0_2.h(3)
                        layoutParams = params
                    }

                    fragment.binding!!.middleView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = (space / 36.0f * 12f).toInt() - m0_2.h(3)
                        layoutParams = params
                    }

                    fragment.binding!!.lowerView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = (space / 36.0f * 12f).toInt() - m0_2.h(3)
                        layoutParams = params
                    }
                } else {
                    // A larger fixed amount is added back here, alongside resizing resizableView
                    // to m0_2.g(245f). The three margins again get a third each, this time without
                    // the subtraction.
                    space += m0_2.h(125) + 3 * m0_2.h(16)

                    fragment.binding!!.resizableView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.height = m0_2.g(245f).toInt()
                        layoutParams = params
                    }

                    fragment.binding!!.upperView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = (space / 36.0f * 12f).toInt()
                        layoutParams = params
                    }

                    fragment.binding!!.middleView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = (space / 36.0f * 12f).toInt()
                        layoutParams = params
                    }

                    fragment.binding!!.lowerView.run {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = (space / 36.0f * 12f).toInt()
                        layoutParams = params
                    }
                }
                return
            }
        }

        // At this height only the margins are rebalanced. The leftover and the three current
        // margins are passed to c_2.b, and each margin becomes one third of what it returns (value
        // / 48 * 16).
        if (fragment.binding!!.resizableView.height == m0_2.h(245)) {
            // A view whose layoutParams are not ConstraintLayout.LayoutParams is read as
            // m0_2.h(16).
            val buttonTopMargin = (fragment.binding!!.upperView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)
            val startTopMargin = (fragment.binding!!.middleView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)
            val endTopMargin = (fragment.binding!!.lowerView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)

            val maximumAvailableMargin = c_2.b(space, buttonTopMargin, startTopMargin, endTopMargin)

            fragment.binding!!.upperView.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = (maximumAvailableMargin / 48.0f * 16f).toInt()
                layoutParams = params
            }

            fragment.binding!!.middleView.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = (maximumAvailableMargin / 48.0f * 16f).toInt()
                layoutParams = params
            }

            fragment.binding!!.lowerView.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = (maximumAvailableMargin / 48.0f * 16f).toInt()
                layoutParams = params
            }
        } else if (space < adHeight) {
            // Matches the actual height against three targets in order. The m0_2.h(245) case does
            // nothing, and a height that matches none of them leaves the layout unchanged.
            when (fragment.binding!!.resizableView.height) {
                m0_2.h(245) -> {

                }

                m0_2.h(370) -> {
                    // Sums the three margins, using the same per-view fallback as above.
                    val totalMargin = ((fragment.binding!!.upperView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16)) + ((fragment.binding!!.middleView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16)) + ((fragment.binding!!.lowerView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16))

                    // Margins are reclaimed only when together they exceed the ad height. The
                    // leftover plus their sum is then split in thirds: space 30 with margins of 40
                    // each gives 150, so each margin becomes 50.
                    if (totalMargin > adHeight) {
                        space += totalMargin

                        fragment.binding!!.upperView.run {
                            val params = layoutParams as ConstraintLayout.LayoutParams
                            params.topMargin = (space / 48.0f * 16f).toInt()
                            layoutParams = params
                        }

                        fragment.binding!!.middleView.run {
                            val params = layoutParams as ConstraintLayout.LayoutParams
                            params.topMargin = (space / 48.0f * 16f).toInt()
                            layoutParams = params
                        }

                        fragment.binding!!.lowerView.run {
                            val params = layoutParams as ConstraintLayout.LayoutParams
                            params.topMargin = (space / 48.0f * 16f).toInt()
                            layoutParams = params
                        }
                    }
                }

                fragment.binding!!.resizableView.wholeHeight -> {
                    val totalMargin = ((fragment.binding!!.upperView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16)) + ((fragment.binding!!.middleView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16)) + ((fragment.binding!!.lowerView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                        ?: m0_2.h(16))

                    // Same reclaiming rule as the m0_2.h(370) case, applied while resizableView is
                    // at its full height.
                    if (totalMargin > adHeight) {
                        space += totalMargin
                        // If reclaiming the margins still leaves less than 3 * m0_2.h(6),
                        // resizableView drops from wholeHeight to m0_2.h(370). The height it gives
                        // up is added to space before the thirds are taken.
                        if (space < 3 * m0_2.h(6)) {
                            space += fragment.binding!!.resizableView.wholeHeight - m0_2.h(370)

                            fragment.binding!!.resizableView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.height = m0_2.h(370)
                                layoutParams = params
                            }

                            fragment.binding!!.upperView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }

                            fragment.binding!!.middleView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }

                            fragment.binding!!.lowerView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }
                        } else {
                            // Enough room after reclaiming, so resizableView keeps wholeHeight and
                            // only the margins are re-split.
                            fragment.binding!!.upperView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }

                            fragment.binding!!.middleView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }

                            fragment.binding!!.lowerView.run {
                                val params = layoutParams as ConstraintLayout.LayoutParams
                                params.topMargin = (space / 48.0f * 16f).toInt()
                                layoutParams = params
                            }
                        }
                    }
                }
            }
        } else {
            // Diagnostic log only. This branch handles a leftover at least as large as the ad
            // height while resizableView is below wholeHeight or at another height.
            Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

            val buttonTopMargin = (fragment.binding!!.upperView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)
            val startTopMargin = (fragment.binding!!.middleView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)
            val endTopMargin = (fragment.binding!!.lowerView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin
                ?: m0_2.h(16)

            // c_2.b receives the leftover and the three current margins; its result is added to
            // resizableView's distance from wholeHeight below.
            val margin = c_2.b(space, buttonTopMargin, startTopMargin, endTopMargin)

            // For example, a height of 370, a wholeHeight of 500 and a margin of 200 give 70. The
            // result is positive only when margin outweighs the height resizableView has given up.
            var heightDiff = fragment.binding!!.resizableView.height - fragment.binding!!.resizableView.wholeHeight + margin

            // Only above 6 * m0_2.h(3) is resizableView restored to wholeHeight, with each margin
            // set to a third of heightDiff less m0_2.h(3); a heightDiff of 90 gives 30 minus
            // m0_2.h(3). At or below the threshold nothing changes.
            if (heightDiff > 6 * m0_2.h(3)) {
                fragment.binding!!.resizableView.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.height = fragment.binding!!.resizableView.wholeHeight
                    layoutParams = params
                }

                fragment.binding!!.upperView.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = (heightDiff / 48.0f * 16f).toInt() - m0_2.h(3)
                    layoutParams = params
                }
                fragment.binding!!.middleView.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = (heightDiff / 48.0f * 16f).toInt() - m0_2.h(3)
                    layoutParams = params
                }
                fragment.binding!!.lowerView.run {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = (heightDiff / 48.0f * 16f).toInt() - m0_2.h(3)
                    layoutParams = params
                }
            }
        }
    }
}
