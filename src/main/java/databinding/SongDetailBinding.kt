/*
 * Gives typed access to a scroll-view root and eight text views, seven showing song properties
 * plus a close label, with getRoot returning the scroll view itself.
 */
package databinding

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding

/** Views of the song detail dialog (R.layout.dialog_song_detail). */
class SongDetailBinding(
    private val rootView: NestedScrollView,
    val bitRateValue: TextView,
    val close: TextView,
    val songDurationValue: TextView,
    val songFormValue: TextView,
    val songLocationValue: TextView,
    val songSampleRateValue: TextView,
    val songSizeValue: TextView,
    val songTitleValue: TextView,
) : ViewBinding {
    override fun getRoot(): NestedScrollView = rootView
}
