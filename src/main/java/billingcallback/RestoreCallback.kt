/*
 * Reports a restore: a setup failure, the purchases found (possibly null) or nothing found.
 */
package billingcallback

import com.android.billingclient.api.Purchase

interface RestoreCallback {
    fun onInitFailed(error: String)

    fun onRestoreResult(purchases: ArrayList<Purchase>?)

    fun onRestoreEmpty(items: String)
}
