/*
 * Routes purchase-flow callbacks for the offer held first in a pair to the view model. Init and
 * flow errors close the ad manager and show a mapped error code. A successful update hands over
 * the first purchase with that offer.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import billingcallback.PurchaseCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import dev.editor.billing.viewmodel.BillingViewModel

class PendingPairPurchaseListener(
    private val productPair: Pair<ProductDetails.SubscriptionOfferDetails?, String>,
    private val viewModel: BillingViewModel,
    private val activity: Activity
) : PurchaseCallback {

    override fun onInitFailed(error: String) {
        AdManagerProvider.instance().close()
        val code = viewModel.errorCode(error)
        viewModel.showError(activity, code)
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // A null offer or a null or empty list maps an empty message and, unlike the other paths,
        // leaves the ad manager open.
        if (productPair.first == null || purchases.isNullOrEmpty()) {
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
