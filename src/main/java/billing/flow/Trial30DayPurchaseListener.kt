/*
 * Handles purchase-flow callbacks for the 30-day trial offer. Errors close the ad manager, show a
 * code mapped from the message and hide progress, while a successful update logs an analytics
 * event and hands the first purchase and the trial offer to the view model.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import billingcallback.PurchaseCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel
import app.ui.util.Analytics

class Trial30DayPurchaseListener(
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
            // A null or empty list shows the fixed code 6 without mapping a message or closing the
            // ad manager.
            viewModel.showError(activity, 6)
        } else {
            Analytics.logEvent(
                "IAP",
                "${viewModel.screenName()}_Popup_TrialYearly_Success"
            )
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
