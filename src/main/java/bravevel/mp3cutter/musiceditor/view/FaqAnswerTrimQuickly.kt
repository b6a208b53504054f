/*
 * Shows a fixed FAQ answer of three text and image pairs. init checks that all six child views
 * exist and attaches the layout. It then loads a string resource and embeds two drawables, a
 * narrow icon and an enlarge icon, into the third text at two marker positions.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import helper.SpanUtils
import strings.StringDecoder

/**
 *
 * Faq 问题 There are three ways to trim audio quickly.
 *
 */
class FaqAnswerTrimQuickly @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : FaqAnswer(context, attr) {

    init {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_faq_answer_trim_quickly, null, false
        )

        // Throws with the resource name of a view missing from the inflated layout
        fun missingView(id: Int): Nothing =
            throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(id))

        // Looked up only to prove each view exists; only the third text view is kept.
        ViewBindings.findChildViewById<TextView>(view, R.id.faq_answer_tittle_1)
            ?: missingView(R.id.faq_answer_tittle_1)
        ViewBindings.findChildViewById<TextView>(view, R.id.faq_answer_tittle_2)
            ?: missingView(R.id.faq_answer_tittle_2)
        val textView = ViewBindings.findChildViewById<TextView>(view, R.id.faq_answer_tittle_3)
            ?: missingView(R.id.faq_answer_tittle_3)
        ViewBindings.findChildViewById<ImageView>(view, R.id.lav_answer_1)
            ?: missingView(R.id.lav_answer_1)
        ViewBindings.findChildViewById<ImageView>(view, R.id.lav_answer_2)
            ?: missingView(R.id.lav_answer_2)
        ViewBindings.findChildViewById<ImageView>(view, R.id.lav_answer_3)
            ?: missingView(R.id.lav_answer_3)
        // The inflated root must be a ConstraintLayout, or this cast throws ClassCastException.
        val layout = view as ConstraintLayout
        setAnswerView(layout)

        var text: CharSequence = context.getString(2131951935)
        // If building the spans throws, the catch leaves text as the plain string, so the text
        // view is still filled.
        try {
            val before = text.indexOf(
                StringDecoder.decode("", ""), ignoreCase = false
            )
            // The second search starts one past the first match, so two equal markers land on
            // different spots; e.g. a first marker at 10 makes this search begin at 11. A missing
            // first marker gives -1, so this search starts at 0.
            val after = text.indexOf(
                StringDecoder.decode("", ""), startIndex = before + 1
            )
            val spannable = SpannableString(text)
            SpanUtils.setSpannableImage(
                spannable, getContext(), R.drawable.ic_faq_narrow, before,
                com.google.android.material.internal.g_2.b(R.dimen.dp_20, this), 4
            )
            SpanUtils.setSpannableImage(
                spannable, getContext(), R.drawable.ic_faq_enlarge, after,
                com.google.android.material.internal.g_2.b(R.dimen.dp_20, this), 4
            )
            text = spannable
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        textView.text = text
    }
}
