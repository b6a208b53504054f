package animation

import bravevel.mp3cutter.musiceditor.view.FaqAnswerDeletePart
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener
import com.android.billingclient.api.m0_2

/** A retried FAQ animation arrived: show it in place of the loading views. */
class AnimationLoadedListener(
    private val part: FaqAnswerDeletePart,
    private val animationView: LottieAnimationView,
) : LottieListener<LottieComposition> {
    override fun onResult(result: LottieComposition) {
        part.hideLoadingViews()
        animationView.setComposition(result)
        part.setSpacing(m0_2.h(4))
    }
}
