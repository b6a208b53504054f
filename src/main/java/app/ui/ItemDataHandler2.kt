/*
 * Forwards each ListItemData to the owner's viewModel, doing nothing while viewModel is null.
 */
package app.ui

import app.ringtone.RingtoneViewModel.ListItemData

class ItemDataHandler2(private val owner: RingtoneFragment) : (ListItemData) -> Unit {
    override fun invoke(itemData: ListItemData) {
        owner.viewModel?.handleItem(itemData)
    }
}
