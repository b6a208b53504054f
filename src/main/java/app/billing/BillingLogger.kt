/*
 * Wraps one Play Billing client that the whole app shares through getInstance. Every public
 * operation goes through connected, which calls startConnection: a ready client is reused,
 * otherwise a new one is built and connected. The client is then handed to the operation, or an
 * error string goes to the operation's failure path. A purchase takes two steps. launchPurchase
 * stores a PurchaseCallback, and the client's listener, onPurchasesUpdated, takes it back and
 * clears it. restore asks for subscriptions and in-app purchases together and answers only once
 * both have returned. Response codes are turned into readable names by e for the log and for error
 * messages.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.datastore.preferences.protobuf.w0
import billing.callback.BillingCallback
import billingcallback.ProductDetailsCallback
import billingcallback.PurchaseCallback
import billingcallback.RestoreCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/** The app's Play Billing client: connection, product queries, purchases and restore, with a log. */
class BillingLogger private constructor() : PurchasesUpdatedListener {

    /**
     * Set by startConnection as soon as a client is built, and replaced whenever a later call
     * finds it missing or not ready.
     */
    private var client: BillingClient? = null
    /**
     * Held from launchPurchase until onPurchasesUpdated or a failed launch clears it; while it is
     * null, purchase updates from the store are ignored.
     */
    private var purchaseCallback: PurchaseCallback? = null

    /** Connects (once) and tells [callback] the connected client, or the error. */
    @Synchronized
    fun startConnection(context: Context, callback: BillingCallback) {
        val current = client
        // A ready client answers at once without reconnecting. A client that has since
        // disconnected fails isReady and is rebuilt below.
        if (current != null && current.isReady) {
            callback.onSetupFinished(current)
            return
        }
        // Built on the application context so the client does not hold the calling activity.
        // setListener(this) sends every purchase update to onPurchasesUpdated, and Play Billing
        // requires pending purchases to be enabled before build.
        val newClient = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        client = newClient
        newClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                log(context, "setup: ${result.responseCode} # ${e(result.responseCode)}")
                // Only OK hands over the client. Any other code reaches reportError as its name;
                // for example, BILLING_UNAVAILABLE arrives as the string "BILLING_UNAVAILABLE".
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    callback.onSetupFinished(newClient)
                } else {
                    callback.reportError(e(result.responseCode))
                }
            }

            // Only logged; the next startConnection call sees isReady false and builds a new
            // client.
            override fun onBillingServiceDisconnected() {
                log(context, "service disconnected")
            }
        })
    }

    /**
     * Turns startConnection's callback into two lambdas for the operations below: onReady gets a
     * non-null client, onFailed gets an error string, including when setup reports a null client.
     */
    private fun connected(context: Context, onReady: (BillingClient) -> Unit, onFailed: (String) -> Unit) {
        startConnection(context, object : BillingCallback {
            override fun onSetupFinished(billingClient: BillingClient?) {
                if (billingClient == null) onFailed("init billing client return null") else onReady(billingClient)
            }

            override fun reportError(message: String) = onFailed(message)
        })
    }

    /** Asks the store for product [productId] of [type] ("subs" or "inapp"). */
    fun queryProductDetails(context: Context, productId: String, type: String, callback: ProductDetailsCallback) {
        connected(context, { billingClient ->
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(type)
                            .build()
                    )
                )
                .build()
            billingClient.queryProductDetailsAsync(params) { result, list ->
                log(context, "query $productId: ${result.responseCode}")
                // The answer may list other products, and only the one with the requested id
                // counts. So a response of OK with no match yields null details with "OK" as the
                // error.
                val details = list.firstOrNull { it.productId == productId }
                callback.onResult(details, if (details == null) e(result.responseCode) else null)
            }
        }, { error ->
            log(context, "query $productId: $error")
            callback.onResult(null, error)
        })
    }

    /** Starts the store's purchase screen; the result goes to [callback]. */
    fun launchPurchase(activity: Activity, products: ArrayList<BillingFlowParams.ProductDetailsParams>, callback: PurchaseCallback) {
        connected(activity, { billingClient ->
            purchaseCallback = callback
            val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build()
            val result = billingClient.launchBillingFlow(activity, params)
            // launchBillingFlow only reports whether the store screen could start; the purchase
            // outcome arrives later through onPurchasesUpdated. That is why the callback stays
            // stored on success and is dropped here on failure, so a later update cannot reach it.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                purchaseCallback = null
                callback.onError(e(result.responseCode))
            }
        }, { error -> callback.onInitFailed(error) })
    }

    /**
     * Takes the stored callback once and clears it before answering, so each launch is answered at
     * most once.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val callback = purchaseCallback ?: return
        purchaseCallback = null
        // OK passes the purchase list, which may be null. USER_CANCELED and every other code go to
        // onError as their names.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            callback.onPurchasesUpdated(purchases)
        } else {
            callback.onError(e(result.responseCode))
        }
    }

    /** Confirms a bought purchase to the store (unconfirmed ones are refunded). */
    fun acknowledge(context: Context, purchase: Purchase) {
        // An acknowledged purchase needs no call. The store's answer to acknowledgePurchase is
        // only logged and never reported to the caller.
        if (purchase.isAcknowledged) return
        connected(context, { billingClient ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { result -> log(context, "acknowledge: ${result.responseCode}") }
        }, { error -> log(context, "acknowledge: $error") })
    }

    /** Looks up the user's subscriptions and in-app products; a purchased one makes the user pro again. */
    fun restore(context: Context, callback: RestoreCallback) {
        connected(context, { billingClient ->
            val found = ArrayList<Purchase>()
            val types = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)
            // Counts the queries still outstanding. It starts at 2, each answer lowers it under
            // the lock on found, and whichever answer brings it to 0 reports the combined list.
            var pending = types.size
            for (type in types) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { _, list ->
                    synchronized(found) {
                        // Pending and other states that are not PURCHASED are left out, so a user
                        // whose only purchase is pending gets onRestoreEmpty.
                        found.addAll(list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
                        pending--
                        if (pending == 0) {
                            if (found.isEmpty()) {
                                callback.onRestoreEmpty("")
                            } else {
                                w0.pro = true
                                callback.onRestoreResult(found)
                            }
                        }
                    }
                }
            }
        }, { error -> callback.onInitFailed(error) })
    }

    companion object {
        private const val TAG = "BillingLogger"
        /**
         * Created together with the companion. The constructor is private, so this is the only
         * instance, and client and purchaseCallback are shared app-wide.
         */
        private val instance = BillingLogger()

        @JvmStatic
        fun getInstance(): BillingLogger = instance

        @JvmStatic
        fun log(context: Context, message: String) {
            // Writes at info level under TAG.
            Log.i(TAG, message)
        }

        /**
         * Same as log.
         */
        @JvmStatic
        fun c(context: Context, message: String) = log(context, message)

        /** The name of a billing response code. */
        @JvmStatic
        fun e(code: Int): String = when (code) {
            // A code not listed falls to else; for example, 42 gives "UNKNOWN(42)".
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.OK -> "OK"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ERROR -> "ERROR"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingClient.BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
            else -> "UNKNOWN($code)"
        }
    }
}
