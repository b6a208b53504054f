/*
 * Shows one question header above a container that holds its FaqAnswer; setData fills both. The
 * fold methods switch the container's visibility, the indicator's rotation and the answer's expand
 * and collapse hooks. The folded flag, the content and the indicator are each updated by a
 * separate method, so a caller that unfolds the view calls updateContent(false) and
 * updateIndicator(false) to keep them in step.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.FaqClickListener
import bravevel.mp3cutter.musiceditor.R
import dev.android.player.framework.data.model.FAQItemData

/**
 * One FAQ question. Tapping the question unfolds its answer and folds the other questions of the
 * same list (FaqClickListener kind 1); [onFoldChanged] hears the new state.
 */
class FAQFoldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var key: Int = 0
    var folded: Boolean = true
    var onFoldChanged: ((Int, Boolean) -> Unit)? = null
    var answer: FaqAnswer? = null

    private val question: TextView
    private val indicator: ImageView
    private val content: FrameLayout

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_faq_fold, this, true)
        question = findViewById(R.id.faq_question)!!
        indicator = findViewById(R.id.faq_indicator)!!
        content = findViewById(R.id.faq_content)!!
        findViewById<LinearLayout>(R.id.faq_header)!!.setOnClickListener(FaqClickListener(this, 1))
        // answer is still null here, so this only hides the container, and the view starts folded.
        updateContent(true)
        updateIndicator(true)
    }

    fun setData(data: FAQItemData, answer: FaqAnswer) {
        key = data.position
        question.text = data.question
        // An iconId of 0 leaves the question's drawables as they were.
        if (data.iconId != 0) question.setCompoundDrawablesRelativeWithIntrinsicBounds(data.iconId, 0, 0, 0)
        this.answer = answer
        answer.setData(data)
        // Only one answer is shown at a time; setData keeps the current folded state and calls
        // neither of the answer's expand or collapse hooks.
        content.removeAllViews()
        content.addView(answer)
    }

    /** Folds the answer away. */
    fun fold() {
        updateFolded(true)
        updateContent(true)
        updateIndicator(true)
    }

    fun updateFolded(folded: Boolean) {
        this.folded = folded
    }

    /** Shows the answer when [folded] is false. */
    fun updateContent(folded: Boolean) {
        this.folded = folded
        content.visibility = if (folded) GONE else VISIBLE
        if (folded) answer?.onCollapse() else answer?.onExpand()
    }

    fun updateIndicator(folded: Boolean) {
        indicator.rotation = if (folded) 0f else 180f
    }
}
