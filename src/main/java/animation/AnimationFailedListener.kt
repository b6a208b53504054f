package animation

import bravevel.mp3cutter.musiceditor.view.FaqAnswerDeletePart
import com.airbnb.lottie.LottieListener

/** A retried FAQ animation failed to load: show the failed state again. */
class AnimationFailedListener(private val part: FaqAnswerDeletePart) : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        part.showFailedState()
    }
}
