/*
 * Binds the track editor screen to its views: the multi-track editor, a volume bar and seven
 * action buttons. The companion's bind finds each view by id under a ConstraintLayout root and
 * passes them to the constructor in order.
 */
package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import dev.audio.timeruler.weight.MultiTrackBraveVelView
import dev.audio.timeruler.weight.VolumeSeekBar

/** fragment_audio_tracks; the track editor is also reached as [trackList]. */
class AudioTracksBinding(
    private val rootView: ConstraintLayout,
    val trackEditor: MultiTrackBraveVelView,
    val volumeBar: VolumeSeekBar,
    val btnAdd: TextView,
    val btnPlay: TextView,
    val btnUndo: TextView,
    val btnRedo: TextView,
    val btnDelete: TextView,
    val btnFade: TextView,
    val btnSave: TextView,
) : ViewBinding {
    /**
     * This getter returns the very same instance as trackEditor and never a new view.
     */
    val trackList: MultiTrackBraveVelView get() = trackEditor

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The view must be the layout's ConstraintLayout root. Any other type throws
         * ClassCastException at the cast, and a missing id throws NullPointerException from !!.
         */
        fun bind(view: android.view.View): AudioTracksBinding {
            val root = view as ConstraintLayout
            // The arguments are matched by position. Two swapped TextView buttons would still
            // compile and quietly wire the wrong views.
            return AudioTracksBinding(
                root,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.track_editor)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.volume_bar)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_add)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_play)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_undo)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_redo)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_delete)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_fade)!!,
                root.findViewById(bravevel.mp3cutter.musiceditor.R.id.btn_save)!!,
            )
        }
    }
}
