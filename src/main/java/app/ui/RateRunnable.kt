package app.ui

import android.animation.ValueAnimator
import rate.RateDialogFragment

/**
 * Runs after the rate dialog's view is attached (kind 4): the guide animation. The five guide stars
 * light up one after another, then the ripple runs around the fifth. The first touch of a star
 * ends it all (RateDialogFragment.stopAnimations).
 */
class RateRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val fragment = target as RateDialogFragment
                if (fragment.animationsStopped || fragment.view == null) return
                fragment.starViews.forEachIndexed { index, star ->
                    star ?: return@forEachIndexed
                    val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                        duration = 600
                        startDelay = index * 150L
                        addUpdateListener { star.alpha = it.animatedValue as Float }
                    }
                    fragment.animators.add(animator)
                    animator.start()
                }
                fragment.binding.viewStarRipple.rippleAnimator.start()
                fragment.binding.viewStarRipple.starAnimator.start()
            }
        }
    }
}
