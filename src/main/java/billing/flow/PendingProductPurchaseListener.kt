/*
 * Routes purchase-flow callbacks to the view model like the pair listener, with one more guard
 * that the product has offers. Errors close the ad manager and show a code mapped from the
 * message.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import billingcallback.PurchaseCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel

class PendingProductPurchaseListener(
    private val productPair: Pair<ProductDetails.SubscriptionOfferDetails?, String>,
    private val productDetails: ProductDetails,
    private val viewModel: BillingViewModel,
    private val activity: Activity
) : PurchaseCallback {

    override fun onInitFailed(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // The product's offers are only checked; the offer handed on still comes from the pair.
        // Any of the three failed checks shows the code mapped from an empty message.
        if (productPair.first == null || purchases.isNullOrEmpty() || productDetails.subscriptionOfferDetails.isNullOrEmpty()) {
            viewModel.showError(activity, viewModel.errorCode(""))
        } else {
            AdManagerProvider.instance().close()
            viewModel.handlePurchase(activity, purchases[0], productPair.first)
        }
    }

    override fun onError(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
    }
}
