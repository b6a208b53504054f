package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import dev.android.player.framework.data.model.FAQItemData

/** Base of the FAQ answer views: holds the answer's content view and hears when its question unfolds or folds. */
abstract class FaqAnswer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setAnswerView(view: View) {
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The question's data, handed on by its fold view. */
    open fun setData(data: FAQItemData) {}

    /** The space below the answer. */
    fun setSpacing(space: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, space)
    }

    open fun onExpand() {
        resumeAnimation()
    }

    open fun onCollapse() {
        pauseAnimation()
    }

    open fun pauseAnimation() {}

    open fun resumeAnimation() {}

    companion object {
        /** Puts a new answer in its folded state. */
        @JvmStatic
        fun applyInitialState(answer: FaqAnswer) = answer.onCollapse()
    }
}
