package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** The text of an answer; with an [index] of 0 or more the text is numbered as a step. */
class FAQAnswerTextLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        addView(textView)
    }

    fun setAnswerContent(text: CharSequence, index: Int = -1) {
        textView.text = if (index >= 0) "${index + 1}. $text" else text
    }
}
