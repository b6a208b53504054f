/*
 * Binds one audio list row: bind looks up each child view by id under a given root, and inflate
 * creates the row from its layout first and then binds it. Each view is exposed once under a
 * constructor name and again under alias properties, so code written against different names
 * reaches the same object. A missing id fails at once with a NullPointerException from the
 * non-null assertion, rather than later when the view is used.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

/**
 * Views of one audio row (R.layout.view_audio_item). The rows name the same view in several ways;
 * each name below points at the view it stands for.
 */
class ViewAudioItemBinding(
    private val rootView: View,
    val itemBackground: View,
    val cover: ImageView,
    val moreButton: ImageView,
    val selectView: ImageView,
    val numberText: TextView,
    val selectIndicator: View,
    val coverOverlay: View,
    val selectedIndicator: View,
    val pendingIndicator: View,
    val tvTitle: TextView,
    val songDuration: TextView,
    val songSize: TextView,
    val extraAction: View,
    val extraInfo: View,
    val favoriteView: View,
    val normalStateView: View,
    val historyStrip: View,
    val dragHandle: View,
    val closeBtn: View,
    val effectsBtn: ImageView,
    val done: View,
    val playAnim: View,
    val playBtn: ImageView,
    val loadingProgress: View,
    val brushCanvas: View,
) : ViewBinding {

    /**
     * Returns the view bind was given, which for inflate is the newly inflated row.
     */
    override fun getRoot(): View = rootView

    /**
     * Each alias below is a getter over a constructor field, so every name for a view yields the
     * same instance and nothing needs keeping in step.
     */
    val itemRoot: View get() = rootView
    val h: View get() = itemBackground
    val ivCover: ImageView get() = cover
    val coverArt: ImageView get() = cover
    val b: ImageView get() = cover
    val ivMore: ImageView get() = moreButton
    val p: ImageView get() = moreButton
    val actionView: View get() = moreButton
    val menuView: View get() = moreButton
    val moreView: View get() = moreButton
    val selectBackground: ImageView get() = selectView
    val k: ImageView get() = selectView
    val indexText: TextView get() = numberText
    val v: TextView get() = numberText
    val c: View get() = selectIndicator
    val playIcon: View get() = coverOverlay
    val g: View get() = coverOverlay
    val w: View get() = selectedIndicator
    val u: View get() = pendingIndicator

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ViewAudioItemBinding =
            bind(inflater.inflate(R.layout.view_audio_item, parent, attachToParent).let {
                // With attachToParent true, LayoutInflater.inflate returns the parent rather than
                // the row, so the row is taken back as the parent's last child; with false it
                // returns the row itself.
                if (attachToParent) parent.getChildAt(parent.childCount - 1) else it
            })

        /**
         * All 25 children are required, since each lookup is asserted non-null.
         */
        @JvmStatic
        fun bind(root: View): ViewAudioItemBinding = ViewAudioItemBinding(
            root,
            root.findViewById(R.id.item_background)!!,
            root.findViewById(R.id.iv_cover)!!,
            root.findViewById(R.id.iv_more)!!,
            root.findViewById(R.id.iv_select)!!,
            root.findViewById(R.id.tv_number)!!,
            root.findViewById(R.id.select_indicator)!!,
            root.findViewById(R.id.cover_overlay)!!,
            root.findViewById(R.id.selected_indicator)!!,
            root.findViewById(R.id.pending_indicator)!!,
            root.findViewById(R.id.tv_title)!!,
            root.findViewById(R.id.tv_duration)!!,
            root.findViewById(R.id.tv_size)!!,
            root.findViewById(R.id.extra_action)!!,
            root.findViewById(R.id.extra_info)!!,
            root.findViewById(R.id.iv_favorite)!!,
            root.findViewById(R.id.normal_state)!!,
            root.findViewById(R.id.history_strip)!!,
            root.findViewById(R.id.drag_handle)!!,
            root.findViewById(R.id.close_btn)!!,
            root.findViewById(R.id.effects_btn)!!,
            root.findViewById(R.id.done)!!,
            root.findViewById(R.id.play_anim)!!,
            root.findViewById(R.id.play_btn)!!,
            root.findViewById(R.id.loading_progress)!!,
            root.findViewById(R.id.brush_canvas)!!,
        )
    }
}
