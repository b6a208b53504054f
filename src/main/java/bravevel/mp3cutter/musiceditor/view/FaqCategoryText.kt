/*
 * Heading text for FAQ categories that fixes its size, color and typeface in the constructor.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import bravevel.mp3cutter.musiceditor.R
import typeface.TypefaceRegistry as TypefaceCache
import strings.StringDecoder

/**
 *
 * Faq category 标题
 */
class FaqCategoryText : AppCompatTextView {
    /**
     * Delegates with null attributes so both constructors apply the same styling.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // COMPLEX_UNIT_PX means the g_2.d value is used as raw pixels.
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            com.google.android.material.internal.g_2.d(R.dimen.sp_15, getContext())
        )
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_ee294d
            )
        )
        val key = StringDecoder.decode("", "")
        // A key missing from the registry yields null, which the nullable cast accepts.
        setTypeface(TypefaceCache.typefaces[key] as Typeface?)
    }
}
