/*
 * Holds a settings category row's frame root and its title text view.
 */
package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class SettingsCategoryBinding(private val rootView: FrameLayout, val title: TextView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
