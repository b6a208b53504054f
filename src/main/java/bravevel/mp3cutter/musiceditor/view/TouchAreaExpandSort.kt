/*
 * Runnable that widens the sort icon's touch area. It reads the icon's current hit rectangle,
 * expands it by the given left, top, right and bottom amounts, and registers the result as a
 * TouchDelegate through the parent's shared ExpandedTouchDelegate.
 */
package bravevel.mp3cutter.musiceditor.view

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView

import app.ui.util.ExpandedTouchDelegate

class TouchAreaExpandSort(private val target: ImageView, private val left: Int, private val top: Int, private val right: Int, private val bottom: Int, private val parent: View) : Runnable {
    override fun run() {
        val rect = Rect()
        target.getHitRect(rect)
        // Uses the bounds at the moment it runs; a later relayout that moves the icon does not
        // update the rectangle already registered.
        rect.left -= left
        rect.top -= top
        rect.right += right
        rect.bottom += bottom

        // Reusing the installed delegate keeps the areas of sibling icons under the same parent; a
        // plain delegate set earlier would be overwritten.
        val touchDelegate =
            (parent.touchDelegate as? ExpandedTouchDelegate) ?: ExpandedTouchDelegate(target).also {
                parent.touchDelegate = it
            }

        touchDelegate.addDelegate(TouchDelegate(rect, target))
    }
}
