/*
 * Holds the views of one inflated layout for view-binding callers. The constructor takes every
 * view already found, and getRoot hands back the LinearLayout root. Four read-only properties give
 * second names to constructor views, so code using either name reaches the same view object.
 */
package y3

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView

/** view_faq_answer_sort. The answer reaches [stepOneText] as [faqAnswer1], [stepTwoText] as [faqAnswerStep2],
 *  [stepTwoImage] as [faqAnswerStep3] and [lavAnswer] as [faqAnswerImage]. */
class FaqAnswerSortBinding(
    private val rootView: LinearLayout,
    val clAnimationLoading: ConstraintLayout,
    val groupLoadingFailed: Group,
    val lavAnswer: LottieAnimationView,
    val lavLoading: LottieAnimationView,
    val stepOneText: TextView,
    val stepTwoImage: ImageView,
    val stepTwoText: TextView,
    val tvRetry: TextView,
) : ViewBinding {
    /**
     * Each alias is a getter with no backing field, so it returns whatever view was passed to the
     * constructor.
     */
    val faqAnswer1: TextView get() = stepOneText
    val faqAnswerStep2: TextView get() = stepTwoText
    val faqAnswerStep3: ImageView get() = stepTwoImage
    val faqAnswerImage: LottieAnimationView get() = lavAnswer

    override fun getRoot(): LinearLayout = rootView
}
