/*
 * Holds the merge screen's root layout and the frame that hosts its content.
 */
package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

class ActivityAudioMergeBinding(
    private val rootView: LinearLayout,
    val containView: FrameLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
