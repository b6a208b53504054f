/*
 * Holds one RelativeLayout row's icon, its FrameLayout, the arrow, the title and the summary. All
 * are passed in, and getRoot returns the row.
 */
package y3

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class RingtoneItemBinding(
    private val rootView: RelativeLayout,
    val iconFrame: FrameLayout,
    val ivArrow: ImageView,
    val ivIcon: ImageView,
    val tvSummary: TextView,
    val tvTitle: TextView,
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
