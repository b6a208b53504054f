/*
 * Function1 adapter that casts its argument to RingtoneViewModel.ListItemData and passes it to the
 * owner's view model. It does nothing when the view model is null and returns Unit.
 */
package app.ui

import kotlin.jvm.internal.Lambda
import app.ringtone.RingtoneViewModel

class ItemDataHandler(
    private val owner: RingtoneFragment,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? = run {
        val itemData = o as RingtoneViewModel.ListItemData
        val viewModel = owner.viewModel
        if (viewModel != null) {
            viewModel.onItemSelected(itemData)
        }
        Unit
    }
}
