/*
 * RecyclerView whose measured height is capped by maxHeight, which comes from styled attributes or
 * from setMaxHeight, and setMaxHeight triggers a new layout.
 */
package dev.android.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import res.Styleable

class SupportMaxHeightRecyclerview : RecyclerView {
    private var maxHeight: Int = 0
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val read = context.obtainStyledAttributes(attrs, Styleable.maxHeightRecyclerView)
        maxHeight = read.getDimensionPixelSize(0, -1)
        read.recycle()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //重新计算高度，AT_MOST使内容的高度填充满，但是又不能超过最大的高度
        var h = heightMeasureSpec
        // A positive cap replaces the parent's spec entirely and ignores its size and mode. With
        // maxHeight 300 and a parent offering EXACTLY 500, the list gets AT_MOST 300. The default
        // -1 or a 0 leaves the spec alone.
        if (maxHeight > 0) h = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, h)
    }
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }
}
