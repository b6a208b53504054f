package dev.android.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import res.Styleable

class SupportMaxHeightNestedScrollView : NestedScrollView {
    private var maxHeight: Int = 0
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val read = context.obtainStyledAttributes(attrs, Styleable.maxHeightNestedScrollView)
        // Default 0 keeps the cap off, so measuring is unchanged until a positive value is set.
        maxHeight = read.getDimensionPixelSize(0, 0)
        read.recycle()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var h = heightMeasureSpec
        // The cap replaces the parent's spec, bounded by the parent's size when it gives one. Content
        // can be shorter than maxHeight but never taller, even when the parent asked for an exact size.
        if (maxHeight > 0) {
            val parentSize = View.MeasureSpec.getSize(heightMeasureSpec)
            val limit = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(maxHeight, parentSize)
            h = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, h)
    }
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }
}
