package app.listeners

import android.view.View
import app.ui.util.KeyboardVisibilityListener
import bravevel.mp3cutter.musiceditor.activity.SearchActivity

/** A tap on the search screen's mask (0): puts the keyboard away. */
class MaskClickListener(private val activity: SearchActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> KeyboardVisibilityListener.hideKeyboard(activity.binding.query)
        }
    }
}
