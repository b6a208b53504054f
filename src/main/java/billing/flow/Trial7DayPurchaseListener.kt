/*
 * Handles purchase-flow callbacks for the 7-day trial offer the same way as the 30-day listener,
 * but without an analytics event. Errors close the ad manager, show a mapped code and hide
 * progress.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import billingcallback.PurchaseCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel

class Trial7DayPurchaseListener(
    private val viewModel: BillingViewModel,
    private val activity: Activity,
    private val productDetails: ProductDetails.SubscriptionOfferDetails
) : PurchaseCallback {

    override fun onInitFailed(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
        viewModel.hideProgress()
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            // A null or empty list shows fixed code 6 and, unlike the error callbacks, neither
            // closes the ad manager nor hides progress.
            viewModel.showError(activity, 6)
        } else {
            AdManagerProvider.instance().close()
            viewModel.handlePurchase(activity, purchases[0], productDetails)
        }
    }

    override fun onError(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
        viewModel.hideProgress()
    }
}
