/*
 * Follows the same sequence as the 30-day start, but for the 7-day offer. After 3.5 seconds it
 * hides progress on the main thread and either launches one ProductDetailsParams built from the
 * 7-day offer token and the loaded product details, or closes the ad manager and shows error code
 * 6.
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

suspend fun start7DayTrialCoroutine(viewModel: BillingViewModel, activity: Activity) {
    delay(3500)
    withContext(Dispatchers.Main) {
        viewModel.hideProgress()
        val productDetails = viewModel.productDetails
        if (productDetails.value == null) {
            AdManagerProvider.instance().close()
            viewModel.showError(activity, 6)
        } else {
            val product7Day = viewModel.trial7DayProductDetails
            if (product7Day != null) {
                val productList = arrayListOf<BillingFlowParams.ProductDetailsParams>()
                productList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setOfferToken(product7Day.offerToken)
                        .setProductDetails(productDetails.value!!)
                        .build()
                )
                // The listener receives the offer, so a successful purchase is handled against the
                // same offer whose token started the flow.
                BillingManager.getInstance().launchPurchase(
                    activity, productList,
                    Trial7DayPurchaseListener(viewModel, activity, product7Day)
                )
            } else {
                AdManagerProvider.instance().close()
                viewModel.showError(activity, 6)
            }
        }
    }
}
