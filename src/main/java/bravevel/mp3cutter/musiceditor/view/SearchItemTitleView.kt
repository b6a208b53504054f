/*
 * Shows one title row for search results, inflated from item_search_item_title. The constructor
 * requires the enter and title children and throws with the resource name of the first one
 * missing. setData writes the title and gives the root a click listener that is built from that
 * title and this view.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder
import views.ViewFinder
import u4.SearchItemTitleClickListener
import y3.SearchItemTitleBinding

class SearchItemTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RelativeLayout(context, attrs) {

    val binding: SearchItemTitleBinding

    companion object {
        const val DEFAULT_STYLE = 0
    }

    init {
        // The layout is inflated without attaching and then added, so its root is this view's
        // single child.
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_item_title, this, false)
        addView(view)

        // Look up each child view; the id of the first missing one goes into the error
        var missingId = R.id.enter
        var result: SearchItemTitleBinding? = null
        // enter is only required to exist; the binding keeps just the root and the title.
        if ((ViewFinder.a(R.id.enter, view) as TextView?) != null) {
            missingId = R.id.title
            val tvTitle = ViewFinder.a(R.id.title, view) as TextView?
            if (tvTitle != null) {
                // The cast requires the layout's root to be a ConstraintLayout.
                result = SearchItemTitleBinding(view as ConstraintLayout, tvTitle)
            }
        }
        binding = result
            ?: throw NullPointerException(StringDecoder.decode("", "") + view.resources.getResourceName(missingId))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun setData(title: String) {
        binding.tvTitle.apply {
            text = title
        }
        // Each call sets a new listener in place of the previous one, so the listener always holds
        // the latest title.
        binding.rootView.setOnClickListener(SearchItemTitleClickListener(title,this))
    }
}
