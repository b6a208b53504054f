package app.listeners

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import app.ui.util.KeyboardVisibilityListener

/** The keyboard's search key on the query box: the results are already shown, so it puts the keyboard away. */
class EditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        (v as? EditText)?.let { KeyboardVisibilityListener.hideKeyboard(it) }
        return true
    }
}
