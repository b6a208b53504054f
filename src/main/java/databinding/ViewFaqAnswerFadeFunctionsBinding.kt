/*
 * Holds a FAQ answer's fade views: a fade image, styled fade-in and fade-out texts and a
 * transition note, plus an overlap image, styled overlap text and explanation, under a
 * LinearLayout root.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.view.FAQAnswerStyledTextLayout

class ViewFaqAnswerFadeFunctionsBinding(
    private val rootView: LinearLayout,
    val fadeImage: ImageView,
    val fadeInDesc: FAQAnswerStyledTextLayout,
    val fadeOutDesc: FAQAnswerStyledTextLayout,
    val fadeTransitionDesc: TextView,
    val overlapDesc: FAQAnswerStyledTextLayout,
    val overlapExplanation: TextView,
    val overlapImage: ImageView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
