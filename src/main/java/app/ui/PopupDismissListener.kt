/*
 * When the folder popup closes, clears the owner's folderPopup reference and flips the arrow's
 * selected state. It then calls ViewRotations.a with the two angles swapped to match the new
 * state.
 */
package app.ui

import android.widget.PopupWindow
import com.android.billingclient.api.b0_2 as ViewRotations
import bravevel.mp3cutter.musiceditor.databinding.FragmentMediaPickBinding as PopupViewHolder

class PopupDismissListener(private val owner: AudioPickFragment2) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        owner.apply {
            folderPopup = null
            (binding as PopupViewHolder).apply {
                arrow.setSelected(!arrow.isSelected())
                // This reads the state that was just flipped, so a newly selected arrow gets the 0
                // to 180 pair.
                if (arrow.isSelected()) {
                    ViewRotations.a(arrow, 0f, 180f)
                } else {
                    ViewRotations.a(arrow, 180f, 0f)
                }
            }
        }
    }

}
