package helper

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import ui.VerticalImageSpan

/** Puts an icon into a text in place of its marker. */
object SpanUtils {

    /** Replaces the [length] characters from [index] of [spannable] with the drawable [resId], [sizePx] square. */
    @JvmStatic
    fun setSpannableImage(spannable: SpannableString, context: Context, @DrawableRes resId: Int, index: Int, sizePx: Int, length: Int) {
        if (index < 0 || index >= spannable.length) return
        val drawable = ContextCompat.getDrawable(context, resId) ?: return
        drawable.setBounds(0, 0, sizePx, sizePx)
        spannable.setSpan(VerticalImageSpan(drawable), index, minOf(index + length, spannable.length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
