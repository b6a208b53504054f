/*
 * Starts the 30-day trial purchase after a fixed 3.5-second wait. On the main thread it hides
 * progress, then launches the billing flow with the 30-day offer's token and a
 * Trial30DayPurchaseListener when both the product details and that offer are present. Otherwise
 * it closes the ad manager and shows error code 6.
 */
package billing.flow

import android.app.Activity
import ads.AdManagerProvider
import app.billing.BillingLogger as BillingManager
import com.android.billingclient.api.BillingFlowParams
import dev.editor.billing.viewmodel.BillingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun start30DayTrialCoroutine(viewModel: BillingViewModel, activity: Activity) {
    // The delay suspends, so this must run inside a coroutine; cancelling that coroutine during
    // the wait skips the purchase entirely.
    delay(3500)
    withContext(Dispatchers.Main) {
        viewModel.hideProgress()
        val productDetails = viewModel.productDetails
        if (productDetails.value == null) {
            AdManagerProvider.instance().close()
            viewModel.showError(activity, 6)
        } else {
            val product30Day = viewModel.trial30DayProductDetails
            if (product30Day != null) {
                val products = arrayListOf<BillingFlowParams.ProductDetailsParams>()
                products.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setOfferToken(product30Day.offerToken)
                        .setProductDetails(productDetails.value!!)
                        .build()
                )
                BillingManager.getInstance().launchPurchase(
                    activity, products,
                    Trial30DayPurchaseListener(viewModel, activity, product30Day)
                )
            } else {
                AdManagerProvider.instance().close()
                viewModel.showError(activity, 6)
            }
        }
    }
}
