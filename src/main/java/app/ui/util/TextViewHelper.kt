/*
 * Bolds every non-overlapping occurrence of a search term in a TextView's text.
 */
package app.ui.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView

object TextViewHelper {

    /** Shows [text] with each occurrence of [highlight] in bold. */
    @JvmStatic
    fun setText(textView: TextView, text: String, highlight: String) {
        val spannable = SpannableString(text)
        // With an empty highlight the loop could never advance, so the text is shown plain.
        if (highlight.isNotEmpty()) {
            var start = text.indexOf(highlight)
            while (start >= 0) {
                spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search restarts past the match, so matches never overlap: "aaa" with "aa"
                // bolds only characters 0 to 2.
                start = text.indexOf(highlight, start + highlight.length)
            }
        }
        textView.text = spannable
    }
}
