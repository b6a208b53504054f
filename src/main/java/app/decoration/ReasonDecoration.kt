/*
 * Puts an equal margin of 4 dp on all four sides of each reason item.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around the reason chips. */
class ReasonDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // At density 2.75, 4 × 2.75 gives 11 px, so neighbouring items sit 22 px apart. toInt
        // truncates, so density 1.5 gives 6 px.
        val space = (view.resources.displayMetrics.density * 4).toInt()
        outRect.set(space, space, space, space)
    }
}
