/*
 * Detects the soft keyboard from layout changes. Registering in init makes onGlobalLayout run on
 * each layout pass of root's tree. It reports to listener only when the keyboard's state flips.
 * The companion functions put the keyboard away: handleTouchOutside on a down press outside a
 * focused EditText, and hideKeyboard directly.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Watches [root]'s visible height and tells [listener] when the soft keyboard comes up or goes away. */
class KeyboardVisibilityListener(private val root: View, activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onKeyboardVisibilityChanged(visible: Boolean)
    }

    var listener: Listener? = null
    private var visible = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        // The keyboard counts as shown when more than a quarter of the root view's height lies
        // below the visible frame. For example, a 2000 px root with the frame bottom at 1200 hides
        // 800 px, which is more than 500, so it is shown.
        val shown = root.rootView.height - frame.bottom > root.rootView.height / 4
        // Repeated layouts in the same state make no callback.
        if (shown != visible) {
            visible = shown
            listener?.onKeyboardVisibilityChanged(shown)
        }
    }

    companion object {
        /** A touch down outside [editText] puts the keyboard away. */
        fun handleTouchOutside(ev: MotionEvent?, editText: EditText) {
            // A null event fails the first test and returns.
            if (ev?.action != MotionEvent.ACTION_DOWN || !editText.hasFocus()) return
            val bounds = Rect()
            editText.getGlobalVisibleRect(bounds)
            if (!bounds.contains(ev.rawX.toInt(), ev.rawY.toInt())) hideKeyboard(editText)
        }

        fun hideKeyboard(editText: EditText) {
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
            // Clearing focus makes later touches return early until the field is focused again.
            editText.clearFocus()
        }
    }
}
