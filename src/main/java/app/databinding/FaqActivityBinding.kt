/*
 * Inflates activity_faq and keeps its toolbar for the FAQ screen.
 */
package app.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import bravevel.mp3cutter.musiceditor.R

class FaqActivityBinding(
    private val rootView: LinearLayout,
    @JvmField val toolbar: Toolbar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FaqActivityBinding {
            // Inflated with no parent, so the caller must set it as the content view; the !!
            // throws if the layout has no toolbar id.
            val root = inflater.inflate(R.layout.activity_faq, null, false) as LinearLayout
            return FaqActivityBinding(root, root.findViewById(R.id.toolbar)!!)
        }
    }
}
