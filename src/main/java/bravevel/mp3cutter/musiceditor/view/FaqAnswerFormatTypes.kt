/*
 * Shows an FAQ answer about audio format types: two text paragraphs and two numbered steps whose
 * labels begin with an index icon. The init block inflates the layout, requires each child by id,
 * builds the binding, attaches its root through setAnswerView and sets all texts once.
 * buildIndexLabel turns a step number and its text into a spannable that draws the matching icon
 * before the words, falling back to plain text when the icon cannot be loaded.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.m0_2
import databinding.ViewFaqAnswerFormatTypesBinding
import strings.StringDecoder
import ui.VerticalImageSpan
import utils.DeviceUtils
import views.ViewFinder as ViewLookup

class FaqAnswerFormatTypes @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FaqAnswer(context, attrs) {
    private val binding: ViewFaqAnswerFormatTypesBinding

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_format_types, null, false)
        val faqAnswer1 = ViewLookup.findChildViewById(R.id.faq_answer_1, view) as TextView?
            ?: throw missingView(view, R.id.faq_answer_1)
        val faqAnswer2 = ViewLookup.findChildViewById(R.id.faq_answer_2, view) as TextView?
            ?: throw missingView(view, R.id.faq_answer_2)
        val faqAnswerStep1 = ViewLookup.findChildViewById(R.id.faq_answer_step_1, view) as TextView?
            ?: throw missingView(view, R.id.faq_answer_step_1)
        val faqAnswerStep2 = ViewLookup.findChildViewById(R.id.faq_answer_step_2, view) as TextView?
            ?: throw missingView(view, R.id.faq_answer_step_2)
        // The two images are only checked for presence and are not kept in the binding.
        ViewLookup.findChildViewById(R.id.iv_app_audio_item, view) as ImageView?
            ?: throw missingView(view, R.id.iv_app_audio_item)
        ViewLookup.findChildViewById(R.id.iv_extension_audio_item, view) as ImageView?
            ?: throw missingView(view, R.id.iv_extension_audio_item)
        binding = ViewFaqAnswerFormatTypesBinding(
            view as LinearLayoutCompat, faqAnswer1, faqAnswer2, faqAnswerStep1, faqAnswerStep2
        )
        setAnswerView(binding.root)
        // Plain resource texts with no format arguments.
        binding.faqAnswer1.setText( R.string.faq_answer_1_text_2)
        binding.faqAnswer2.setText( R.string.faq_answer_1_text_3)
        // Step labels prefixed with their index icons
        binding.faqAnswerStep1.text = buildIndexLabel(1, context.getString(R.string.faq_answer_1_text_4))
        binding.faqAnswerStep2.text = buildIndexLabel(2, context.getString(R.string.faq_answer_1_text_5))
    }
    override fun onExpand() {
        super.onExpand()
        binding.root.setPadding(0, 0, 0, m0_2.h(26));
    }
    override fun onCollapse() {
        super.onCollapse()
        binding.root.setPadding(0, 0, 0, m0_2.h(26));
    }

    // Prefixes the text with the icon of the given step index
    private fun buildIndexLabel(step: Int, text: String): CharSequence {
        // Empty text gives an empty label without loading any drawable.
        if(text.isEmpty()) return ""
        val result = try {
            // Only steps 1 and 2 have icons. For any other step, the return in the else branch
            // leaves buildIndexLabel itself, not just the when, so the label is an empty builder
            // and the text is dropped.
            val drawableResId = when (step) {
                1 -> R.drawable.ic_faq_index_1
                2 -> R.drawable.ic_faq_index_2
                else -> return SpannableStringBuilder()
            }

            SpannableStringBuilder().apply {
                // A missing drawable yields the bare text without an icon.
                val drawable = context.getDrawable(drawableResId) ?: run {
                    append(text)
                    return@apply
                }

                try {
                    val isDrawingRtl = DeviceUtils.isRtl(context)
                    val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return@apply
                    val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return@apply
                    // Set bounds based on RTL layout direction
                    if (isDrawingRtl) {
                        drawable.setBounds(0, 0, width, height)
                    } else {
                        drawable.setBounds(0, 0, width, height)
                    }

                    // Placeholder character that the image span replaces
                    append(" ")
                    // The span covers only index 0, and exclusive ends keep text appended later
                    // out of it.
                    setSpan(VerticalImageSpan(drawable), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // For step 1 with text "Open" the builder holds a space and then " Open", six
                    // characters: the icon replaces the first one, the second is the gap, and the
                    // words start at index 2.
                    append(" $text")
                } catch (e: Exception) {
                    // On failure the exception is printed and the text is appended to whatever the
                    // builder already holds.
                    e.printStackTrace()
                    append(text)
                }
            }
        } catch (e: Exception) {
            // Reached when loading the drawable or building the span throws outside the inner
            // catch; the label falls back to the plain text.
            e.printStackTrace()
            SpannableStringBuilder(text)
        }
        return result

    }

    // Error for a view that is missing from the inflated layout
    private fun missingView(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException(StringDecoder.decode("", "") + resourceName)
    }
}
