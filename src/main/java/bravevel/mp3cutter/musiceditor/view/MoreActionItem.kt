/*
 * Compound row that inflates a layout holding an icon and a title, fills both from XML attributes,
 * and lets code replace either afterwards.
 */
package bravevel.mp3cutter.musiceditor.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import bravevel.mp3cutter.musiceditor.R

class MoreActionItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    private val iconView: ImageView
    private val titleView: TextView

    init {
        View.inflate(context, R.layout.item_more_action_view, this)
        // The !! makes construction fail at once if the layout lacks these ids.
        iconView = findViewById(R.id.icon)!!
        titleView = findViewById(R.id.title)!!

        // Attributes are read by index within R.styleable.MoreActionItem: 0 is the text size, 1
        // the icon and 2 the title. A missing size defaults to 16sp, converted to pixels with the
        // system display metrics.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreActionItem, 0, 0)
        iconView.setImageDrawable(typedArray.getDrawable(1))
        titleView.text = typedArray.getString(2)
        // The size is applied as raw pixels because getDimension already returns pixels; passing
        // it as SP would scale it twice.
        titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            typedArray.getDimension(
                0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 16f, Resources.getSystem().displayMetrics
                )
            )
        )
        // Recycles the typed array once all three values are read; it is not used again.
        typedArray.recycle()
    }

    fun setIcon(@DrawableRes drawableRes: Int) {
        iconView.setImageResource(drawableRes)
    }

    fun setIcon(icon: Drawable) {
        iconView.setImageDrawable(icon)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }
}
