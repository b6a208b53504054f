package app.ui

import android.widget.PopupWindow
import com.android.billingclient.api.ViewRotations
import databinding.PopupViewHolder

class PopupDismissListener(private val owner: AudioPickFragment2) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        owner.apply {
            folderPopup = null
            (popupBinding!! as PopupViewHolder).apply {
                arrow.setSelected(!arrow.isSelected())
                if (arrow.isSelected()) {
                    ViewRotations.rotate(arrow, 0f, 180f)
                } else {
                    ViewRotations.rotate(arrow, 180f, 0f)
                }
            }
        }
    }

}
