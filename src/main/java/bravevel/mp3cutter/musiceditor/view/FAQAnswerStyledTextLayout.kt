/*
 * Shows one styled paragraph in a vertical layout. setStyledContent clears old children, wraps the
 * text in a SpannableString, and lets applyDrawableSpan replace a marker with an icon and
 * optionally make the whole text bold. It then adds the single TextView built by createTextView.
 * Each call replaces the earlier content. Exceptions are logged: createTextView falls back to a
 * bare TextView, and setStyledContent falls back to an empty one.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import bravevel.mp3cutter.musiceditor.R
import com.google.android.material.internal.g_2
import typeface.TypefaceRegistry as TypefaceCache
import strings.StringDecoder
import ui.VerticalImageSpan

class FAQAnswerStyledTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        this.orientation = VERTICAL
    }

    /**
     * Sets line spacing and pixel text size from dimension resources, right-to-left aware text
     * direction, a typeface from the registry under a decoded key, and a fixed color. Any
     * exception gives an unstyled TextView holding no text.
     */
    private fun createTextView(content: CharSequence): TextView {
        return try {
            TextView(context).apply {
                text = content
                setLineSpacing(g_2.d(R.dimen.dp_5, context), 1f)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, g_2.d(R.dimen.sp_14, context))
                setTextDirection(View.TEXT_DIRECTION_ANY_RTL)
                setTypeface(TypefaceCache.typefaces[StringDecoder.decode("", "")])
                setTextColor(ContextCompat.getColor(this.context, R.color.color_fbf1f2))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TextView(context)

        }
    }

    private fun applyDrawableSpan(
        spannableString: SpannableString,
        drawableRes: Int,
        isBold: Boolean,
    ) {
        try {
            // The icon replaces the first occurrence of the marker text
            val markerIndex = spannableString.indexOf(StringDecoder.decode("", ""))

            // Returns early when the marker is absent, so such text gets neither the icon nor
            // bold, even when isBold is true.
            if (markerIndex < 0 || markerIndex >= spannableString.length) {
                return
            }
            ContextCompat.getDrawable(context, drawableRes)?.apply {
                // An image span draws with the drawable's bounds, so it gets a 20dp square here.
                setBounds( 0, 0,
                    context.resources.getDimensionPixelSize(R.dimen.dp_20),
                    context.resources.getDimensionPixelSize(R.dimen.dp_20)
                )
                val imageSpan = VerticalImageSpan(this)
                // The icon covers two characters from the marker, clamped to the text length: a
                // marker at 10 in 11 characters ends at 11.
                spannableString.setSpan(
                    imageSpan,
                    markerIndex,
                    minOf(markerIndex + 2, spannableString.length),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            if (isBold) {
                // Bold covers the whole text, not just the marker.
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStyledContent(text: String, resId : Int, bold: Boolean = false) {
        try {
            // Clears the previous paragraph so repeated calls never stack views.
            removeAllViews()
            val spannable = SpannableString(text)
            applyDrawableSpan(spannable, resId, bold)
            val textView = createTextView(spannable)
            // Full width lets the text wrap to the layout's width, and its height follows the
            // content.
            addView(textView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        } catch (e: Exception) {
            e.printStackTrace()
            // Can run after removeAllViews has already cleared the old content, leaving an empty
            // view in its place.
            addView(createTextView(""))
        }
    }
}
