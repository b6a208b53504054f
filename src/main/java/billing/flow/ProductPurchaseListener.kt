/*
 * Routes purchase-flow callbacks for a single product to the view model, taking the offer from the
 * product details rather than from the caller. Failures close the ad manager and show a code
 * mapped from the error text.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import billingcallback.PurchaseCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel

class ProductPurchaseListener(
    private val viewModel: BillingViewModel,
    private val activity: Activity,
    private val productDetails: ProductDetails,
) : PurchaseCallback {

    override fun onInitFailed(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            viewModel.showError(activity, viewModel.errorCode(""))
        } else {
            AdManagerProvider.instance().close()
            viewModel.handlePurchase(
                activity,
                purchases[0],
                productDetails.subscriptionOfferDetails?.getOrNull(0)
            )
        }
    }

    override fun onError(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
    }
}
