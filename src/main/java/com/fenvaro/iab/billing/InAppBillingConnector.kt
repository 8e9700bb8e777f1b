package com.fenvaro.iab.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.fenvaro.iab.repository.BillingRepository

/**
 * A screen's billing: its client for the given products, and listeners that get the owned purchases (on
 * the main thread, after the screen's set-up) and each purchase's outcome after.
 */
class InAppBillingConnector(
    private val activity: Activity,
    inAppSKUList: List<String>? = null,
    private val subsSKUList: List<String>
) {
    val billingClient = InAppBillingClient(activity, inAppSKUList ?: emptyList(), subsSKUList)
    val purchasesNotifier get() = billingClient.purchasesNotifier

    fun addBillingListener(listener: BillingListener) {
        billingClient.purchasesListeners.add(listener)
        Handler(Looper.getMainLooper()).post {
            listener.onPurchasesFetched(BillingRepository.getInstance(activity.application).purchases)
        }
    }

    fun purchase(activity: Activity, sku: String) {
        val type = if (sku in subsSKUList) "subs" else "inapp"
        billingClient.launchBillingFlow(activity, sku, type, "")
    }

    fun destroy() = billingClient.destroy()
}
