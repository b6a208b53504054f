/*
 * Unlike the other two product callbacks, hands the yearly details to setYearly instead of posting
 * them directly, then counts this query toward QueryCounter's three answers.
 */
package billing

import android.content.Context
import billingcallback.ProductDetailsCallback
import com.android.billingclient.api.ProductDetails
import dev.editor.billing.viewmodel.BillingViewModel

/** The yearly subscription (with its trial offers). */
class ProDetailsCallback(
    private val viewModel: BillingViewModel,
    private val context: Context,
    private val counter: QueryCounter,
) : ProductDetailsCallback {
    override fun onResult(details: ProductDetails?, error: String?) {
        viewModel.setYearly(details)
        counter.done()
    }
}
