/*
 * Adapts a two-argument callback by forwarding the view and item, with its receiver, to
 * SettingsFragment.handleItemClick.
 */
package app.ui

import android.view.View

class ViewActionReference(private val receiver: SettingsFragment) : Function2<View, Any?, Unit> {
    override fun invoke(p1: View, p2: Any?) {
        SettingsFragment.handleItemClick(receiver, p1, p2)
    }
}
