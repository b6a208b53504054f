package res

import bravevel.mp3cutter.musiceditor.R

/** The attribute sets the max-height widgets read. */
object Styleable {
    @JvmField
    val maxHeightNestedScrollView: IntArray = R.styleable.SupportMaxHeightNestedScrollView

    @JvmField
    val maxHeightRecyclerView: IntArray = R.styleable.SupportMaxHeightRecyclerview
}
