package billing.callback

import com.android.billingclient.api.BillingClient

/** Told when the billing client is connected (or null when it could not be made). */
interface BillingCallback {
    fun onSetupFinished(billingClient: BillingClient?)

    fun reportError(message: String)
}
