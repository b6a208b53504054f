/*
 * Applies a fixed Typeface to spanned text in both the draw and the measure pass.
 */
package dev.android.player.framework.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val typeface: Typeface) : TypefaceSpan("") {
    override fun updateDrawState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }
    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, typeface)
    }
    companion object {
        private fun applyTypeface(paint: TextPaint, typeface: Typeface) {
            val oldStyle = paint.typeface?.style ?: 0
            // Style bits the current face has but the new one lacks are synthesized: an old
            // BOLD_ITALIC (3) over a plain face (0) gives fake 3, which turns on fake bold and a
            // -0.25 skew.
            val fake = oldStyle and typeface.style.inv()
            if (fake and Typeface.BOLD != 0)  paint.setFakeBoldText(true)
            if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
            paint.typeface = typeface
        }
    }
}
