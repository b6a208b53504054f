/*
 * Shows an FAQ answer made of an image and FAQAnswerTextLayout text in a LinearLayout. init checks
 * both child views, builds the binding and attaches the root. setAnswerContent fills text and
 * image together, and the expand and collapse hooks reset padding after the base class runs.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import databinding.ViewFaqAnswerWithImageBinding
import strings.StringDecoder

/**
 *
 * Faq 问题 的普通布局
 */
class FaqAnswerWithImage @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FaqAnswer(context, attr) {

    @JvmField
    val binding: ViewFaqAnswerWithImageBinding

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_with_image, null, false)

        // Throws with the resource name of a view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(id))

        val imageView = ViewBindings.findChildViewById<ImageView>(view, R.id.faq_answer_image)
            ?: missingView(R.id.faq_answer_image)
        val textLayout = ViewBindings.findChildViewById<FAQAnswerTextLayout>(view, R.id.faq_answer_text)
            ?: missingView(R.id.faq_answer_text)
        val rootView = view as LinearLayout
        binding = ViewFaqAnswerWithImageBinding(rootView, imageView, textLayout)
        setAnswerView(rootView)
    }

    /**
     * index defaults to -1 and goes straight to the text layout; resId must name a drawable, since
     * ContextCompat.getDrawable throws for an unknown id.
     */
    fun setAnswerContent(text: String, resId: Int, index: Int = -1) {
        binding.textLayout.setAnswerContent(text, index)
        binding.imageView.setImageDrawable(ContextCompat.getDrawable(context, resId))
    }

    /**
     * Expanded and collapsed states both end with zero padding on three sides and m0_2.h(26) at
     * the bottom, set after super.
     */
    override fun onExpand() {
        super.onExpand()
        binding.rootView.setPadding(0, 0, 0, m0_2.h(26))
    }

    override fun onCollapse() {
        super.onCollapse()
        binding.rootView.setPadding(0, 0, 0, m0_2.h(26))
    }
}
