/*
 * Holds the device audio screen's views: a folder picker with an arrow and the selected-folder
 * text, a recent-folder icon, search and sort icons, a progress bar, the audio list and two
 * spacers. functionTop is a ConstraintLayout Group, so setting its visibility also applies to
 * every view it references.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** View binding of fragment_ringtone_device. */
class FragmentRingtoneDeviceBinding(
    private val rootView: ConstraintLayout,
    @JvmField val arrow: ImageView,
    @JvmField val folderSelected: TextView,
    @JvmField val functionTop: Group,
    @JvmField val progressBar: ProgressBar,
    @JvmField val recentFolder: ImageView,
    @JvmField val rvAudios: RecyclerView,
    @JvmField val search: ImageView,
    @JvmField val sort: ImageView,
    @JvmField val space1: View,
    @JvmField val space2: View
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
