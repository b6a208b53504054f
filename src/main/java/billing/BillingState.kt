package billing

/** Whether the store's billing service is connected and offers the subscriptions; false until it says so. */
object BillingState {
    @Volatile
    @JvmStatic
    var available: Boolean = false
}
