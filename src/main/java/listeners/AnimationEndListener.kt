package listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView

/** Puts the number badge of a selected row back to its size when its pulse ends or is cancelled. */
class AnimationEndListener(private val view: BaseAudioItemView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.mBinding.numberText.scaleX = 1f
        view.mBinding.numberText.scaleY = 1f
    }
}
