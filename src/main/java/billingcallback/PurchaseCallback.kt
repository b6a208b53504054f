/*
 * Reports a billing setup failure, updated purchases (possibly null) or a purchase error.
 */
package billingcallback

import com.android.billingclient.api.Purchase

interface PurchaseCallback {
    fun onInitFailed(error: String)

    fun onPurchasesUpdated(purchases: List<Purchase>?)

    fun onError(error: String)
}
