/*
 * Starts the billing client's product query in the view model's scope and copies each plan's
 * formatted price onto the activity's three price views as product details arrive.
 */
package com.fenvaro.iab.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.fenvaro.iab.billing.InAppBillingClient
import com.fenvaro.iab.ui.PurchasesActivity

import kotlinx.coroutines.launch

/** The paywall's prices: loads the products' details and shows each plan's price once Play gives it. */
class PurchasesViewModel(application: Application, private val client: InAppBillingClient) : AndroidViewModel(application) {

    fun runAsyncWork() {
        viewModelScope.launch { client.queryProductDetails() }
    }

    /**
     * Suspends while the collection runs and writes to views, so it needs a main-thread coroutine;
     * a product missing from a map leaves its view's text as it was.
     */
    suspend fun collectPrices(activity: PurchasesActivity) {
        client.productDetails.collect { details ->
            details["monthly_purchase"]?.let { activity.monthlyPrice.text = price(it) }
            details["quarterly_purchase"]?.let { activity.quarterlyPrice.text = price(it) }
            details["annually_purchase"]?.let { activity.annuallyPrice.text = price(it) }
        }
    }

    /**
     * Takes the last pricing phase of the first subscription offer, then falls back to the
     * one-time price and then an empty string.
     */
    private fun price(details: com.android.billingclient.api.ProductDetails): String =
        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
            ?: details.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
}
