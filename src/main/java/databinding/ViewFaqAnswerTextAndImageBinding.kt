/*
 * Holds a FAQ answer with a styled title, a content area, an answer animation, a loading cover
 * with its own animation, a reset text and a group for the failed state.
 */
package databinding

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.view.FAQAnswerTextLayout
import com.airbnb.lottie.LottieAnimationView

/** view_faq_answer_text_and_image. The retry click reaches [answerAnimation] as [animationView], [clAnimationLoading]
 *  as [loadingMask], [answerLoading] as [progressBar] and [failedGroup] as [playGroup]. */
class ViewFaqAnswerTextAndImageBinding(
    private val rootView: ConstraintLayout,
    val clAnimationLoading: ConstraintLayout,
    val contentLayout: ConstraintLayout,
    val faqAnswerTittle: FAQAnswerTextLayout,
    val failedGroup: Group,
    val answerAnimation: LottieAnimationView,
    val answerLoading: LottieAnimationView,
    val faqAnswerReset: AppCompatTextView,
) : ViewBinding {
    /**
     * Second names for existing fields; each getter returns the same object, so no name can get
     * out of step.
     */
    val animationView: LottieAnimationView get() = answerAnimation
    val loadingMask: ConstraintLayout get() = clAnimationLoading
    val progressBar: LottieAnimationView get() = answerLoading
    val playGroup: Group get() = failedGroup

    override fun getRoot(): ConstraintLayout = rootView
}
