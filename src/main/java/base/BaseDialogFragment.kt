package base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Dialog fragment whose subclasses build their content in the two-argument [onCreateView]. The
 * window is transparent, as wide as the screen less [getContentPadding] dp on each side, and
 * closes on an outside touch only when [isCancelableOnTouchOutside] says so.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /** Passed to [setStyle] in onCreate. */
    open fun getDialogStyle(): Int = STYLE_NO_TITLE

    open fun isCancelableOnTouchOutside(): Boolean = false

    /** Horizontal padding of the dialog window, in dp. */
    open fun getContentPadding(): Int = 0

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(getDialogStyle(), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateView(inflater, container)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside())
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val padding = (getContentPadding() * resources.displayMetrics.density).toInt()
            window.decorView.setPadding(padding, 0, padding, 0)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
