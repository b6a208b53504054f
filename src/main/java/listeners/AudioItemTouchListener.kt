package listeners

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.ui.MergeSortFragment
import app.ui2.AudioItemAdapter
import bravevel.mp3cutter.musiceditor.view.BaseAudioItemView

/** A merge row's drag handle: a touch on it starts dragging the row in the merge list. */
class AudioItemTouchListener(
    private val itemData: BaseAudioItemView.ItemData?,
    private val holder: AudioItemAdapter.ItemViewHolder,
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            (itemData as? MergeSortFragment)?.touchHelper?.startDrag(holder)
        }
        return false
    }
}
