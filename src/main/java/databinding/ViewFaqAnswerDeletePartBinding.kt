/*
 * Holds a FAQ answer's views: its main Lottie animation, the content parent, a loading cover with
 * its own animation, a group for the failed state with a retry text, three step texts and a tip
 * text.
 */
package databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView

/** view_faq_answer_delete_part. The retry click reaches [clAnimationLoading] as [loadingBackground], [lavLoading] as
 *  [loadingIndicator] and [groupLoadingFailed] as [contentGroup]. */
class ViewFaqAnswerDeletePartBinding(
    private val rootView: ConstraintLayout,
    val animationView: LottieAnimationView,
    val clAnimationLoading: ConstraintLayout,
    val clContentParent: ConstraintLayout,
    val groupLoadingFailed: Group,
    val lavLoading: LottieAnimationView,
    val tvRetry: AppCompatTextView,
    val tvStep1: TextView,
    val tvStep2: TextView,
    val tvStep3: TextView,
    val tvTips: TextView,
) : ViewBinding {
    /**
     * These getters store nothing; each returns the constructor field it names, so both names
     * reach one view.
     */
    val loadingBackground: ConstraintLayout get() = clAnimationLoading
    val loadingIndicator: LottieAnimationView get() = lavLoading
    val contentGroup: Group get() = groupLoadingFailed

    override fun getRoot(): ConstraintLayout = rootView
}
