/*
 * Binds the merge player bar: inflate always inflates the layout detached, casts its root to
 * LinearLayout and, only when asked and a parent exists, adds it to the parent itself. It then
 * looks up the play controls, the two sound buttons, the seek bar and the text views by id. Every
 * lookup is asserted non-null, so a layout missing one of these ids fails during inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.view.MergeAudioSeekBar

class ViewAudioMergePlayerBinding(
    private val rootView: LinearLayout,
    @JvmField val btnAdd: ImageView,
    @JvmField val btnNext: ImageView,
    @JvmField val btnPlay: ImageView,
    @JvmField val btnPrev: ImageView,
    @JvmField val progressBar: MergeAudioSeekBar,
    @JvmField val soundAdd: ImageView,
    @JvmField val soundLess: ImageView,
    @JvmField val tvAudioName: TextView,
    @JvmField val tvCurrentIndex: TextView,
    @JvmField val tvTime: TextView,
    @JvmField val tvTotalCount: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewAudioMergePlayerBinding {
            // Inflating with attach false keeps the returned view the root, so the cast and the
            // lookups act on it rather than on the parent.
            val root = inflater.inflate(R.layout.view_audio_merge_player, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return ViewAudioMergePlayerBinding(
                root, root.findViewById(R.id.btnAdd)!!, root.findViewById(R.id.btnNext)!!, root.findViewById(R.id.btnPlay)!!,
                root.findViewById(R.id.btnPrev)!!, root.findViewById(R.id.progressBar)!!, root.findViewById(R.id.soundAdd)!!,
                root.findViewById(R.id.soundLess)!!, root.findViewById(R.id.tvAudioName)!!, root.findViewById(R.id.tvCurrentIndex)!!,
                root.findViewById(R.id.tvTime)!!, root.findViewById(R.id.tvTotalCount)!!
            )
        }
    }
}
