package u4

import bravevel.mp3cutter.musiceditor.view.FaqAnswerTextAndImage
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener
import com.android.billingclient.api.m0_2

/** A retried FAQ animation arrived: show it in place of the loading views. */
class FaqAnimationLoadedListener(
    private val faqView: FaqAnswerTextAndImage,
    private val animationView: LottieAnimationView,
) : LottieListener<LottieComposition> {
    override fun onResult(result: LottieComposition) {
        faqView.showLoadingState()
        animationView.setComposition(result)
        faqView.setSpacing(m0_2.h(4))
    }
}
