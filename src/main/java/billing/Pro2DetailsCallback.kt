/*
 * Posts the monthly subscription's details to the view model, null when the query failed, then
 * counts this query toward QueryCounter's three.
 */
package billing

import billingcallback.ProductDetailsCallback
import com.android.billingclient.api.ProductDetails
import dev.editor.billing.viewmodel.BillingViewModel

/** The monthly subscription. */
class Pro2DetailsCallback(private val viewModel: BillingViewModel, private val counter: QueryCounter) : ProductDetailsCallback {
    override fun onResult(details: ProductDetails?, error: String?) {
        viewModel.monthlyDetails.postValue(details)
        counter.done()
    }
}
