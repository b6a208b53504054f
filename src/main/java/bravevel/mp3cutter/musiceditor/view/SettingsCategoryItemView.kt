/*
 * A settings row that shows a category title and handles clicks on the whole row. The init block
 * inflates the row layout, checks that the title view exists, builds the binding and attaches a
 * click handler to the inflated root. setData stores the category and writes its title.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import bravevel.mp3cutter.musiceditor.R
import databinding.SettingsCategoryBinding
import dev.android.player.framework.data.model.SettingsCategoryItemData
import handlers.CategoryClickListener
import strings.StringDecoder
import views.ViewFinder as ChildViews

class SettingsCategoryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(
    context,
    attrs
) {

    internal var data: SettingsCategoryItemData? = null

    var itemClick: ((View, SettingsCategoryItemData) -> Unit)? = null

    val binding: SettingsCategoryBinding

    init {
        // Inflated with attachToRoot false and then added by hand, so view is the inflated root,
        // not this.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_settings_category_view, this, false)
        addView(view)
        val title = ChildViews.find(R.id.tv_title, view) as TextView?
        if (title == null) {
            val resourceName = view.resources.getResourceName(R.id.tv_title)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        // Throws ClassCastException unless the layout's root is a FrameLayout.
        val layout = view as FrameLayout
        binding = SettingsCategoryBinding(layout, title)
        // Sets this row's own params to full width and content height.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.setOnClickListener(CategoryClickListener(this, 1))
    }

    fun setData(data: SettingsCategoryItemData) {
        this.data = data
        binding.title.text = data.title
    }

    companion object {
        private const val DEFAULT_FLAGS = 0
    }
}
