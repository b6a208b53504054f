/*
 * Writes the feature check's outcome, either a supported flag or an error message, to
 * BillingLogger with the application from AppContextHolder, so that holder must be set first.
 */
package billing.flow

import app.billing.BillingLogger
import appcontext.AppContextHolder
import billing.callback.FeatureCallback
import dev.editor.billing.viewmodel.BillingViewModel

/** Reports the billing page's feature check to the billing log. */
class ErrorReporter(private val viewModel: BillingViewModel) : FeatureCallback {
    override fun c(supported: Boolean) {
        BillingLogger.log(AppContextHolder.application, "feature supported: $supported")
    }

    override fun f(message: String) {
        BillingLogger.log(AppContextHolder.application, message)
    }
}
