package u4

import bravevel.mp3cutter.musiceditor.view.FaqAnswerTextAndImage
import com.airbnb.lottie.LottieListener

/** A retried FAQ animation failed to load: show the failed state again. */
class FaqAnimationFailedListener(private val faqView: FaqAnswerTextAndImage) : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        faqView.showLoadedState()
    }
}
