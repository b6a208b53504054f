/*
 * Posts the lifetime product's details to the view model, null when the query failed, then counts
 * this query toward QueryCounter's three.
 */
package billing

import billingcallback.ProductDetailsCallback
import com.android.billingclient.api.ProductDetails
import dev.editor.billing.viewmodel.BillingViewModel

/** The one-time lifetime product. */
class LifetimeDetailsCallback(private val viewModel: BillingViewModel, private val counter: QueryCounter) : ProductDetailsCallback {
    override fun onResult(details: ProductDetails?, error: String?) {
        viewModel.lifetimeDetails.postValue(details)
        counter.done()
    }
}
