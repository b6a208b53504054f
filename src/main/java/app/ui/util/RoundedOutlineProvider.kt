/*
 * Gives a view an outline where only some corners are rounded. When all four radii are set, the
 * whole view bounds are rounded with the first non-null radius. Otherwise the rounded rect is
 * pushed past the view bounds by the radius, so the corners that should stay square fall outside
 * the view.
 */
package app.ui.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal class RoundedOutlineProvider(
    private val topLeft: Float?,
    private val topRight: Float?,
    private val bottomRight: Float?,
    private val bottomLeft: Float?
) : ViewOutlineProvider() {
    private val radiusOverride: Float? = null

    /**
     * A corner counts as wanted when its radius is non-null. These pairs are tested in order top,
     * bottom, left, right, so three non-null corners take the first pair that matches.
     */
    private val allCorners = topLeft != null && topRight != null && bottomRight != null && bottomLeft != null
    private val topCorners = topLeft != null && topRight != null
    private val bottomCorners = bottomRight != null && bottomLeft != null
    private val leftCorners = topLeft != null && bottomLeft != null
    private val rightCorners = topRight != null && bottomRight != null

    override fun getOutline(view: View, outline: Outline) {
        when {
            //All Corners
            radiusOverride != null || allCorners -> {
                val radius = radiusOverride ?: topLeft ?: topRight ?: bottomRight ?: bottomLeft ?: 0f
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
            else -> {
                // Every rounded corner in the partial cases uses one radius, the first non-null of
                // topLeft, topRight, bottomRight, bottomLeft, truncated to Int.
                val userRadius = topLeft ?: topRight ?: bottomRight ?: bottomLeft ?: 0f
                val radius = userRadius.toInt()
                // When all four radii are null, no branch matches and the outline is left as it
                // was passed in.
                when {
                    topCorners -> {
                        // Example: width 100, height 50 and radius 8 give the rect 0,0,100,58, so
                        // the bottom corners sit below the view and only the top two show rounded.
                        outline.setRoundRect(0, 0, view.width, view.height + radius, radius.toFloat())
                    }
                    bottomCorners -> {
                        outline.setRoundRect(0, -radius, view.width, view.height, radius.toFloat())
                    }
                    leftCorners -> {
                        outline.setRoundRect(0, 0, view.width + radius, view.height, radius.toFloat())
                    }
                    rightCorners -> {
                        outline.setRoundRect(-radius, 0, view.width, view.height, radius.toFloat())
                    }
                    // For a single corner, the rect extends by radius on both sides away from it,
                    // which leaves only that corner inside the view.
                    topLeft != null -> {
                        outline.setRoundRect(0, 0, view.width + radius, view.height + radius, radius.toFloat())
                    }
                    topRight != null -> {
                        outline.setRoundRect(-radius, 0, view.width, view.height + radius, radius.toFloat())
                    }
                    bottomRight != null -> {
                        outline.setRoundRect(-radius, -radius, view.width, view.height, radius.toFloat())
                    }
                    bottomLeft != null -> {
                        outline.setRoundRect(0, -radius, view.width + radius, view.height, radius.toFloat())
                    }
                }
            }
        }
    }
}
