/*
 * A collapsible FAQ answer view that inflates its own layout, looks up each required child and
 * throws with the resource name of the first one absent, then hands the root to the FaqAnswer base
 * through setAnswerView. Construction fills every text from string resources; two step texts get
 * an inline drawable spliced in at a marker found in the string. Callers can later replace the
 * main text, the jump text and its click listener, or supply second text, which also makes that
 * view visible.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import com.android.billingclient.api.m0_2
import com.google.android.material.internal.g_2
import views.ViewFinder as ViewBindings
import helper.SpanUtils
import y3.FaqAnswerOutputStoreBinding

class FaqAnswerOutputStore @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FaqAnswer(context, attrs) {

    /**
     * The binding is built once during construction. missingId is advanced before each lookup, so
     * when a lookup yields null and return@bind leaves the run block, the throw below names
     * exactly that id; a complete lookup returns from let and never reaches the throw.
     */
    private val binding = LayoutInflater.from(context).inflate(R.layout.view_faq_answer_output_store, null, false).let { view ->
        // Bind the required child views; the first one missing is reported by its resource name
        var missingId = R.id.faq_answer_1
        run bind@{
            val faqAnswer1 = ViewBindings.a(R.id.faq_answer_1, view) as TextView? ?: return@bind
            missingId = R.id.faq_answer_2
            val faqAnswer2 = ViewBindings.a(R.id.faq_answer_2, view) as TextView? ?: return@bind
            missingId = R.id.faq_answer_step_1
            val faqAnswerStep1 = ViewBindings.a(R.id.faq_answer_step_1, view) as TextView? ?: return@bind
            missingId = R.id.faq_answer_step_2
            val faqAnswerStep2 = ViewBindings.a(R.id.faq_answer_step_2, view) as TextView? ?: return@bind
            missingId = R.id.faq_answer_step_3
            val faqAnswerStep3 = ViewBindings.a(R.id.faq_answer_step_3, view) as TextView? ?: return@bind
            missingId = R.id.faq_jump
            val faqJump = ViewBindings.a(R.id.faq_jump, view) as TextView? ?: return@bind
            missingId = R.id.iv_sound_item
            // iv_sound_item must exist in the layout but is not kept in the binding.
            ViewBindings.a(R.id.iv_sound_item, view) as ImageView? ?: return@bind
            return@let FaqAnswerOutputStoreBinding(
                view as LinearLayoutCompat,
                faqAnswer1,
                faqAnswer2,
                faqAnswerStep1,
                faqAnswerStep2,
                faqAnswerStep3,
                faqJump
            )
        }
        // The message is the decoded prefix followed by the full resource name of the first child
        // that could not be found.
        throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(missingId))
    }.apply {
        // The inflated root is given to the FaqAnswer base, which then treats it as the answer
        // content.
        setAnswerView(root)

        faqJump.setText(2131952137)

        // The app name resource is formatted into the first answer string.
        faqAnswer1.text = context.getString(2131951920, context.getString(R.string.app_name_place_holder))
        faqAnswer2.setText(2131951924)

        faqAnswerStep1.text = buildSpannedText(
            R.drawable.ic_faq_more,
            context.getString(2131951921)
        )
        faqAnswerStep2.text = buildSpannedText(
            R.drawable.ic_faq_more_notice,
            context.getString(2131951922)
        )
        faqAnswerStep3.text = context.getString(2131951923)
    }

    override fun onExpand() {
        super.onExpand()
        // onCollapse applies this same bottom padding, so the inset stays the same in both states
        // once the base class has run.
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }

    override fun onCollapse() {
        super.onCollapse()
        binding.root.setPadding(0, 0, 0, m0_2.h(26))
    }

    /**
     * Finds the marker with indexOf and asks SpanUtils to place drawable dr at that index, sized
     * by the dp_20 dimension. If the marker is absent, -1 is still passed on. Any Throwable is
     * printed and the plain text is returned, so the caller always gets something it can display.
     */
    fun buildSpannedText(@DrawableRes dr: Int, text: String): CharSequence {
        try {
            val stepIndex = StringDecoder.decode("", "")
            val index = text.indexOf(stepIndex)
            val spanned = SpannableString(text)
            SpanUtils.setSpannableImage(spanned, context, dr, index, g_2.b(R.dimen.dp_20, this), 2)
            return spanned
        } catch (e: Throwable) {
            e.printStackTrace()
            return text
        }
    }

    fun setContentText(content: CharSequence) {
        binding.faqAnswer1.text = content
    }

    fun setJumpText(text: String) {
        binding.faqJump.text = text
    }

    fun setOnClickJumpListener(listener: View.OnClickListener) {
        binding.faqJump.setOnClickListener(listener)
    }

    fun setSecondContentText(content: CharSequence) {
        // Setting second content also forces the view visible.
        binding.faqAnswer2.setText(content)
        binding.faqAnswer2.isVisible = true
    }
}
