/*
 * Handles the result of restoring purchases. Init failure, a null or empty result and the
 * empty-items callback all show the restore-empty message, while any restored purchase triggers
 * restoreLaunch on the activity.
 */
package billing.flow

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import ads.AdManagerProvider
import billingcallback.RestoreCallback
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RestorePurchaseListener(
    private val viewModel: BillingViewModel,
    private val activity: FragmentActivity
) : RestoreCallback {

    override fun onInitFailed(error: String) {
        AdManagerProvider.instance().close()
        viewModel.showRestoreEmpty(activity)
    }

    override fun onRestoreResult(purchases: ArrayList<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            viewModel.showRestoreEmpty(activity)
        } else {
            // The launch runs on the main dispatcher in the view model's scope, so it is cancelled
            // if the view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                activity.restoreLaunch()
            }
        }
    }

    override fun onRestoreEmpty(items: String) {
        viewModel.showRestoreEmpty(activity)
    }
}
