/*
 * Inflates a toolbar layout whose question button is bound at construction to
 * QuestionClickListener with this view and 2. The owner sets the navigation action and the title
 * text through the two setters, each of which looks its child up again on every call.
 */
package bravevel.mp3cutter.musiceditor.view.tips

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import bravevel.mp3cutter.musiceditor.R
import app.ui.QuestionClickListener

class MergeToolbarTipsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.tips_merge_toolbar_view, this, true)
        findViewById<View>(R.id.question).setOnClickListener(QuestionClickListener(this, 2))
    }

    fun setNavigationOnClickListener(listener: OnClickListener) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(listener)
    }

    fun setToolbarTitle(string: String) {
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = string
    }
}
