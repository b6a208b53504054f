/*
 * Holds the billing page's state and starts store actions for it. Each change goes through update,
 * which replaces the private State copy and posts it, wrapped in an Event, to uiState. A toast is
 * cleared by the next update, so it shows once. Product details arrive in the LiveData fields, and
 * setYearly also picks the free-trial offers from the yearly product. Purchase and restore need an
 * activity recorded first by setSelectedPlan or launchPurchase, and they hand results to listeners
 * built with this model.
 */
package dev.editor.billing.viewmodel

import android.app.Activity
import android.content.Context
import androidx.datastore.preferences.protobuf.w0
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingLogger
import billing.flow.ProductPurchaseListener
import billing.flow.RestorePurchaseListener
import billing.flow.start30DayTrialCoroutine
import billing.flow.start7DayTrialCoroutine
import bravevel.mp3cutter.musiceditor.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import java.lang.ref.WeakReference

/** The billing page: products and their prices, the chosen plan, purchase, trial and restore. */
class BillingViewModel : ViewModel() {

    enum class Plan { MONTHLY, YEARLY, LIFETIME }

    /**
     * The whole page state; update replaces it with copies and never changes one in place.
     */
    data class State(
        val plan: Plan? = null,
        val showTrialGift: Boolean = false,
        val trialDays: Int? = null,
        val showLoading: Boolean = false,
        val toast: String? = null,
        val subscribeText: String? = null,
        val subDesc: String? = null,
        val subDesc1: String? = null,
    )

    /** One emission of the page's state. */
    class Event(val content: State?)

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BillingViewModel() as T
    }

    /** The screen that opened the billing page. */
    var source: String? = null

    var onComplete: () -> Unit = {}

    /**
     * Yearly stays chosen until the user picks another plan.
     */
    private var state = State(plan = Plan.YEARLY)
    private val _uiState = MutableLiveData<Event>()
    val uiState: LiveData<Event> = _uiState

    val monthlyDetails = MutableLiveData<ProductDetails?>()
    val yearlyDetails = MutableLiveData<ProductDetails?>()
    val lifetimeDetails = MutableLiveData<ProductDetails?>()

    /** The product the trial offers belong to (the yearly subscription). */
    val productDetails = MutableLiveData<ProductDetails?>()

    var trial7DayProductDetails: ProductDetails.SubscriptionOfferDetails? = null
        private set
    var trial30DayProductDetails: ProductDetails.SubscriptionOfferDetails? = null
        private set

    private var trialDays = 7
    /**
     * Held weakly so the model does not keep a finished activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * postValue lets this run off the main thread; if several updates land before the main thread
     * runs, observers see only the last State.
     */
    private fun update(change: (State) -> State) {
        state = change(state)
        _uiState.postValue(Event(state))
    }

    fun setSelectedPlan(context: Context, plan: Plan) {
        (context as? Activity)?.let { activityRef = WeakReference(it) }
        update { it.copy(plan = plan, toast = null, showLoading = false) }
    }

    fun setYearly(details: ProductDetails?) {
        yearlyDetails.postValue(details)
        productDetails.postValue(details)
        val offers = details?.subscriptionOfferDetails.orEmpty()
        // An offer counts as a trial when its first phase is free and lasts one of the given ISO
        // 8601 periods, so "P4W" counts toward the 30-day trial. With no such offer the field
        // stays null, and canOfferTrial turns false once both are null.
        trial7DayProductDetails = offers.firstOrNull { isFreeTrial(it, "P1W", "P7D") }
        trial30DayProductDetails = offers.firstOrNull { isFreeTrial(it, "P1M", "P30D", "P4W") }
    }

    private fun isFreeTrial(offer: ProductDetails.SubscriptionOfferDetails, vararg periods: String): Boolean {
        // An offer with no phases is never a trial.
        val first = offer.pricingPhases.pricingPhaseList.firstOrNull() ?: return false
        return first.priceAmountMicros == 0L && first.billingPeriod in periods
    }

    /** All three product queries have answered. */
    fun onProductsLoaded() {
        update { it.copy(toast = null, showLoading = false) }
    }

    /**
     * Takes the first paid phase across all offers, so a free trial phase is skipped; with no
     * details the result is empty text.
     */
    fun getYearlyPrice(unused: Any?): String =
        yearlyDetails.value?.subscriptionOfferDetails
            ?.flatMap { it.pricingPhases.pricingPhaseList }
            ?.firstOrNull { it.priceAmountMicros > 0L }
            ?.formattedPrice ?: ""

    fun canOfferTrial(): Boolean = trial7DayProductDetails != null || trial30DayProductDetails != null

    fun screenName(): String = source ?: "Home"

    fun getEventPrefix(): String = screenName()

    fun setTrialDays(days: Int) {
        trialDays = days
        update { it.copy(trialDays = days, toast = null) }
    }

    suspend fun startTrialPurchase(activity: Activity) {
        // Any value other than 30 starts the 7-day trial.
        if (trialDays == 30) start30DayTrialCoroutine(this, activity) else start7DayTrialCoroutine(this, activity)
    }

    /** Buys the chosen plan. */
    fun launchBillingFlow() {
        // Without a recorded activity nothing happens.
        val activity = activityRef?.get() ?: return
        // A null plan falls through to the yearly product.
        val details = when (state.plan) {
            Plan.MONTHLY -> monthlyDetails.value
            Plan.LIFETIME -> lifetimeDetails.value
            else -> yearlyDetails.value
        }
        purchase(activity, details)
    }

    /** Buys the yearly plan (the exit dialog, when no trial is on offer); [from] tells where from. */
    fun launchPurchase(activity: Activity, from: Int) {
        activityRef = WeakReference(activity)
        purchase(activity, yearlyDetails.value)
    }

    private fun purchase(activity: Activity, details: ProductDetails?) {
        // Details not loaded yet: the error is shown with code 6 and no purchase flow starts.
        if (details == null) {
            showError(activity, 6)
            return
        }
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // Only the first offer's token is used; a one-time product has no subscription offers and
        // gets none.
        details.subscriptionOfferDetails?.firstOrNull()?.let { builder.setOfferToken(it.offerToken) }
        // Loading is shown before the store takes over, and is cleared by hideProgress, showError,
        // showRestoreEmpty or handlePurchase.
        update { it.copy(showLoading = true, toast = null) }
        BillingLogger.getInstance().launchPurchase(
            activity, arrayListOf(builder.build()), ProductPurchaseListener(this, activity, details)
        )
    }

    fun startRestore() {
        // Restore needs the recorded activity to be a FragmentActivity; otherwise it does nothing.
        val activity = activityRef?.get() as? FragmentActivity ?: return
        BillingLogger.getInstance().restore(activity, RestorePurchaseListener(this, activity))
    }

    /** The billing response code named by [error] (as BillingLogger.e names them); ERROR when unknown. */
    fun errorCode(error: String): Int =
        (-3..12).firstOrNull { BillingLogger.e(it) == error } ?: BillingClient.BillingResponseCode.ERROR

    fun showError(activity: Activity, code: Int) {
        val text = activity.getString(R.string.billing_error, code)
        update { it.copy(showLoading = false, toast = text) }
    }

    fun hideProgress() {
        update { it.copy(showLoading = false, toast = null) }
    }

    fun showRestoreEmpty(activity: Activity) {
        val text = activity.getString(R.string.billing_restore_empty)
        update { it.copy(showLoading = false, toast = text) }
    }

    /** A bought purchase makes the user pro; one still pending does not. */
    fun handlePurchase(activity: Activity, purchase: Purchase, offer: ProductDetails.SubscriptionOfferDetails?) {
        // Any state other than PURCHASED, such as pending, only hides the loading.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            hideProgress()
            return
        }
        // Acknowledge, set w0.pro, show the done message, then close the page, in that order.
        BillingLogger.getInstance().acknowledge(activity, purchase)
        w0.pro = true
        val text = activity.getString(R.string.billing_purchase_done)
        update { it.copy(showLoading = false, toast = text) }
        activity.finish()
    }
}
