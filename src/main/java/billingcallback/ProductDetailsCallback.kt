package billingcallback

import com.android.billingclient.api.ProductDetails

/** Answer of one product query: the product, or null with the store's error. */
interface ProductDetailsCallback {
    fun onResult(details: ProductDetails?, error: String?)
}
