/*
 * Shows a fixed FAQ answer about fade in, fade out and overlap, each explained by styled text with
 * an icon, plain text and a picture. The init block inflates the layout, requires every child by
 * id, builds the binding, attaches its root through setAnswerView and then fills all views once,
 * so later data changes do not touch them. onExpand and onCollapse reapply bottom padding after
 * the base class handles the change.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import com.google.android.material.internal.g_2
import databinding.ViewFaqAnswerFadeFunctionsBinding
import strings.StringDecoder
import views.ViewFinder as ViewLookup

class FaqAnswerFadeFunctions @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FaqAnswer(context, attrs) {

    /**
     * Private; only init and the padding overrides use it.
     */
    private val binding: ViewFaqAnswerFadeFunctionsBinding

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_fade_functions, null, false)
        // Null only when the id is absent from the layout, in which case missingView's exception
        // aborts construction.
        val fadeImage = ViewLookup.findChildViewById(R.id.fade_image, view) as ImageView?
            ?: throw missingView(view, R.id.fade_image)
        val fadeInDesc = ViewLookup.findChildViewById(R.id.fade_in_desc, view) as FAQAnswerStyledTextLayout?
            ?: throw missingView(view, R.id.fade_in_desc)
        val fadeOutDesc = ViewLookup.findChildViewById(R.id.fade_out_desc, view) as FAQAnswerStyledTextLayout?
            ?: throw missingView(view, R.id.fade_out_desc)
        val fadeTransitionDesc = ViewLookup.findChildViewById(R.id.fade_transition_desc, view) as TextView?
            ?: throw missingView(view, R.id.fade_transition_desc)
        val overlapDesc = ViewLookup.findChildViewById(R.id.overlap_desc, view) as FAQAnswerStyledTextLayout?
            ?: throw missingView(view, R.id.overlap_desc)
        val overlapExplanation = ViewLookup.findChildViewById(R.id.overlap_explanation, view) as TextView?
            ?: throw missingView(view, R.id.overlap_explanation)
        val overlapImage = ViewLookup.findChildViewById(R.id.overlap_image, view) as ImageView?
            ?: throw missingView(view, R.id.overlap_image)
        binding = ViewFaqAnswerFadeFunctionsBinding(
            view as LinearLayout, fadeImage, fadeInDesc, fadeOutDesc, fadeTransitionDesc,
            overlapDesc, overlapExplanation, overlapImage
        )
        // Attached before the content is filled, so the answer view is in place even if filling
        // fails.
        setAnswerView(binding.root)
        // An exception here is printed and swallowed: views filled before the failing step keep
        // their new content, and the rest keep whatever the layout defines.
        try {
            val fadeInText = context.getString(
                R.string.faq_answer_4_1_fade_in,
                StringDecoder.decode("", "")
            )
            // Each styled layout gets its formatted string together with the icon drawn for it;
            // all three calls pass true as the third argument.
            binding.fadeInDesc.setStyledContent(fadeInText, R.drawable.ic_fade_in, true)

            val fadeOutText = context.getString(
                R.string.faq_answer_4_1_fade_out,
                StringDecoder.decode("", "")
            )
            binding.fadeOutDesc.setStyledContent(fadeOutText, R.drawable.ic_fade_out, true)

            binding.fadeTransitionDesc.let { view ->
                view.setLineSpacing(g_2.d(R.dimen.dp_5, view.context), 1.0f)
                view.text = context.getString(R.string.faq_answer_4_1_fade_transition)
            }

            // Load fade image
            binding.fadeImage.setImageResource(R.mipmap.ic_faq_fade)

            val overlapText = context.getString(
                R.string.faq_answer_4_1_overlap,
                StringDecoder.decode("", "")
            )
            binding.overlapDesc.setStyledContent(overlapText, R.drawable.ic_overlap, true)

            binding.overlapExplanation.text = context.getString(
                R.string.faq_answer_4_1_overlap_explanation
            )

            binding.overlapImage.setImageResource(R.drawable.ic_faq_overlap)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onExpand() {
        super.onExpand()
        // Bottom padding is set after the base class call.
        binding.root.setPadding(0, 0, 0, m0_2.h(26));
    }
    override fun onCollapse() {
        super.onCollapse()
        binding.root.setPadding(0, 0, 0, m0_2.h(26));
    }

    // Error for a view that is missing from the inflated layout
    private fun missingView(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
