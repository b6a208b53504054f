/*
 * One-shot layout listener for a SearchResultFragment. It gives the artwork and controls the same
 * translationY, which centres the pair on half of (container bottom minus the R.dimen.dp_60 value
 * from g_2.c).
 */
package app.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import app.ui.util.ViewBoundsUtil
import bravevel.mp3cutter.musiceditor.R

class WaveformLayoutListener(
    view: ImageView,
    private val fragment: SearchResultFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    private val view: View = view

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val c = fragment
        if (!c.isAdded) return
        val bottom = ViewBoundsUtil.getBounds(c.binding.container).bottom
        val offset = (bottom - com.google.android.material.internal.g_2.c(
            c, R.dimen.dp_60
        )) / 2.0f
        // Example: offset 500, artwork top 300 and heights 100 plus 200 give 500 - 300 - 150 = 50,
        // so the pair spans 350 to 650 around 500.
        var position = offset - ViewBoundsUtil.getBounds(c.binding.artwork).top
        position -= (c.binding.controls.height + c.binding.artwork.height) / 2.0f
        c.binding.artwork.translationY = position
        c.binding.controls.translationY = position
    }
}
