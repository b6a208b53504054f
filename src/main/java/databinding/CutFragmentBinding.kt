/*
 * Binds the cut screen: a scrolling cut editor, start and end markers and labels, play and save
 * buttons, a tips view and an anchor text. The companion's bind finds every view by id under the
 * ConstraintLayout root. The getters below hand back views that already exist.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.tips.TipsView
import dev.audio.timeruler.weight.AudioCutEditorView
import dev.audio.timeruler.weight.RippleButtonView

/** fragment_audio_cut; the root is also reached as [contentView]. */
class CutFragmentBinding(
    private val rootView: ConstraintLayout,
    val tvTitle: TextView,
    val scrollView: NestedScrollView,
    val cutEditorView: AudioCutEditorView,
    val startLabel: TextView,
    val endLabel: TextView,
    val btnPlay: TextView,
    val btnSave: RippleButtonView,
    val startMarker: View,
    val endMarker: View,
    val tipsView: TipsView,
    val anchorView: TextView,
) : ViewBinding {
    /**
     * Typed as a plain View, so callers get the root without the ConstraintLayout type.
     */
    val contentView: View get() = rootView

    /** The range's handles, which the markers and labels follow. */
    val rangeSlider: AudioCutEditorView get() = cutEditorView

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The view must be the layout's ConstraintLayout root. Otherwise the cast throws, and any
         * missing id throws NullPointerException from !!.
         */
        fun bind(view: View): CutFragmentBinding {
            val root = view as ConstraintLayout
            // The arguments are matched by position. The two View markers, or any two TextViews,
            // could be swapped without a compile error.
            return CutFragmentBinding(
                root,
                root.findViewById(R.id.tv_title)!!,
                root.findViewById(R.id.scroll_view)!!,
                root.findViewById(R.id.cut_editor_view)!!,
                root.findViewById(R.id.start_label)!!,
                root.findViewById(R.id.end_label)!!,
                root.findViewById(R.id.btn_play)!!,
                root.findViewById(R.id.btn_save)!!,
                root.findViewById(R.id.start_marker)!!,
                root.findViewById(R.id.end_marker)!!,
                root.findViewById(R.id.tips_view)!!,
                root.findViewById(R.id.anchor_view)!!,
            )
        }
    }
}
