/*
 * Carries the views of one ConstraintLayout dialog that the caller has already found: three
 * SeekBar and value-text pairs for fade in, fade out and overlap, plus close, help, divider and
 * overlap label, icon and description views. Nothing here links a seekbar to its value text.
 */
package y3

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of the merge settings dialog (R.layout.dialog_audio_merge_setting). */
class MergeSettingBinding(
    private val rootView: ConstraintLayout,
    val close: TextView,
    val divider: View,
    val fadeInSeekbar: SeekBar,
    val fadeInValue: TextView,
    val fadeOutSeekbar: SeekBar,
    val fadeOutValue: TextView,
    val help: ImageView,
    val icPro: ImageView,
    val overlapDesc: TextView,
    val overlapIcon: ImageView,
    val overlapLabel: TextView,
    val overlapSeekbar: SeekBar,
    val overlapValue: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
