/*
 * Holds the settings screen's root and the RecyclerView that lists its entries.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class FragmentSettingsBinding(
    private val rootView: ConstraintLayout,
    @JvmField val rvSettings: RecyclerView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
