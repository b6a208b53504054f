/*
 * A full-width overlay that lists directories in a vertical RecyclerView and lets the user pick
 * one. init inflates view_pop_folder_list and binds it. It then registers a FolderAdapter whose
 * lambdas read selectedDirectory and onItemClick at call time, and loads a copy of directories.
 * setData sets the selection and callbacks, then scrolls so the selected folder is in view.
 * onMeasure fits the list height to its laid-out rows, within bounds taken from the screen height
 * and bottomInset, and a click on the root layout calls onOutsideClick.
 */
package bravevel.mp3cutter.musiceditor.view

import app.ui2.FolderAdapter
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.shadow.ShadowLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.internal.g_2
import databinding.ViewPopFolderListBinding
import strings.StringDecoder
import dev.android.player.framework.data.model.Directory
import app.ui.util.ScreenUtils

/**
 * directories fills the adapter once in init, and setData searches it for the selection's
 * position; bottomInset is taken off the screen height in onMeasure.
 */
open class FolderSelectedView @JvmOverloads constructor(
    context: Context,
    val bottomInset: Int = DEFAULT_VALUE,
    val directories: List<Directory> = ArrayList()
) :
    FrameLayout(context, null) {

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    var selectedDirectory: Directory? = null

    /**
     * Given a no-op at the end of init, so it is set before any row can be clicked.
     */
    lateinit var onItemClick: (Directory) -> Unit

    lateinit var onOutsideClick: () -> Unit

    /**
     * Created on first use in init, where it becomes the RecyclerView's adapter.
     */
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    var mBinding: ViewPopFolderListBinding

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val binding = this.mBinding
        // Fit the list to its children, at least dp_50 high and at most the space left on screen
        val min = g_2.a(R.dimen.dp_50, context)
        // For example, with a 2000 px screen, an inset of 100 and g_2.a returning 264 for dp_132
        // and 40 for dp_20, max is 1636 and max2 is 1596.
        val max = context.resources.displayMetrics.heightPixels - bottomInset - g_2.a(R.dimen.dp_132, context)
        val max2 = max - g_2.a(R.dimen.dp_20, context)
        val recyclerView = binding.rvFolderList
        // Only children currently laid out are counted, so h covers the rows on screen, not every
        // item in the list.
        val itemCount = recyclerView.layoutManager!!.childCount
        var h = 0
        for (j in 0 until itemCount) {
            val v = recyclerView.layoutManager?.getChildAt(j)
            h += v?.measuredHeight ?: 0
        }
        // Raise to min, then cap at max2: in the example above, h of 0 gives min and h of 3000
        // gives 1596. If max2 is below min, the cap wins.
        val contentHeight = min.coerceAtLeast(h)
        val recyclerviewHeight = contentHeight.coerceAtMost(max2)
        val layoutParams = recyclerView.layoutParams as ViewGroup.LayoutParams
        // The height is set after super.onMeasure, so it applies on the next layout pass.
        layoutParams.height = recyclerviewHeight
        recyclerView.layoutParams = layoutParams
    }

    fun setData(
        selectedDirectory: Directory?,
        onClick: (Directory) -> Unit,
        outSideClick: () -> Unit
    ) {
        this.selectedDirectory = selectedDirectory
        this.onItemClick = onClick
        this.onOutsideClick = outSideClick
        // indexOf uses equals and gives -1 when the selection is null or not in the list, and then
        // no scroll happens.
        val position = directories.indexOf(selectedDirectory)
        if (position != -1) {
            val recyclerView: RecyclerView = mBinding.rvFolderList
            Log.d(
                "RecyclerViewHelper",
                "moveToPosition() called with: position = [$position], recyclerView = [$recyclerView]"
            )
            (recyclerView.layoutManager as LinearLayoutManager?)?.let { linearLayoutManager ->
                val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                when {
                    // At or above the first visible row, scrollToPosition brings the item into
                    // view.
                    position <= firstVisibleItem -> {
                        recyclerView.scrollToPosition(position)
                    }
                    // Already on screen: scroll by that child's top or left so it moves to the
                    // start edge. The child index is position minus firstVisibleItem, for example
                    // position 5 with first visible 3 gives child 2.
                    position <= lastVisibleItem -> {
                        val ox: Int
                        val oy: Int
                        if (linearLayoutManager.orientation == LinearLayoutManager.VERTICAL) {
                            ox = 0
                            oy = recyclerView.getChildAt(position - firstVisibleItem).top
                        } else {
                            ox = recyclerView.getChildAt(position - firstVisibleItem).left
                            oy = 0
                        }
                        recyclerView.scrollBy(ox, oy)
                    }
                    else -> {
                        // Below the visible rows, it jumps there with zero offset so the item
                        // lands at the start edge.
                        linearLayoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }
        }
    }

    init {
        val view2 =
            LayoutInflater.from(context).inflate(R.layout.view_pop_folder_list, this, false)
        addView(view2)
        mBinding = run {
            val layout = view2 as ConstraintLayout
            // Looks up every child view in turn and reports the first one that is missing
            var missingId = R.id.rv_folder_list
            val rvFolderList = ViewBindings.findChildViewById<RecyclerView>(view2, R.id.rv_folder_list)
            if (rvFolderList != null) {
                missingId = R.id.sl_container
                if (ViewBindings.findChildViewById<ShadowLayout>(view2, R.id.sl_container) != null) {
                    missingId = R.id.top
                    val top = ViewBindings.findChildViewById<View>(view2, R.id.top)
                    if (top != null) {
                        return@run ViewPopFolderListBinding(layout, layout, rvFolderList, top)
                    }
                }
            }
            val resourceName = view2.resources.getResourceName(missingId)
            throw NullPointerException(StringDecoder.decode("", "") + resourceName)
        }
        mBinding.apply {
            val layoutParams = rootLayout.layoutParams as ViewGroup.LayoutParams
            // The root is widened to the screen width that ScreenUtils reports.
            layoutParams.width = ScreenUtils.getScreenWidth(context)
            rootLayout.layoutParams = layoutParams
            rvFolderList.isVerticalScrollBarEnabled = true
            // The scrollbar stays shown instead of fading out.
            rvFolderList.isScrollbarFadingEnabled = false
            rvFolderList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvFolderList.adapter = mAdapter

            // FolderAdapter gets lambdas, not values, so it always sees the current
            // selectedDirectory and onItemClick, even after setData replaces them.
            mAdapter.register(
                Directory::class.java,
                FolderAdapter(
                    { selectedDirectory },
                    { onItemClick(it) }
                )
            )
            mAdapter.items = ArrayList<Directory>().apply {
                addAll(directories)
            }
            // Only clicks that reach the root layout itself go to onOutsideClick.
            rootLayout.setOnClickListener { onOutsideClick() }
        }

        onItemClick = {}
        onOutsideClick = {}
    }
}
