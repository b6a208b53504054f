/*
 * Holds the fade dialog's views: cancel and confirm buttons, a play button, seek bars for the
 * fade-in, the fade-out and a third value, and texts for the current time, the total time and both
 * fade durations.
 */
package databinding

import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import dev.android.player.widget.text.CornersButton

class DialogFadeBinding(
    private val rootView: ConstraintLayout,
    val btnCancel: CornersButton,
    val btnConfirm: CornersButton,
    val btnPlay: ImageView,
    val fadeInSeekBar: SeekBar,
    val fadeOutSeekBar: SeekBar,
    val seekBar: SeekBar,
    val tvCurrentTime: TextView,
    val tvFadeInDuration: TextView,
    val tvFadeOutDuration: TextView,
    val tvTotalTime: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
