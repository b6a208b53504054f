package bravevel.mp3cutter.musiceditor.activity

import android.view.View
import app.ui.util.KeyboardVisibilityListener

/** The search screen's keyboard: the mask over the results shows while the keyboard is up. */
class KeyboardCallback(private val activity: SearchActivity) : KeyboardVisibilityListener.Listener {
    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        activity.binding.maskView.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) activity.binding.query.clearFocus()
    }
}
