package com.fenvaro.iab.billing

import android.app.Activity

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * Answer to the owned-subscriptions query of a plan change: buys newSku in place of currentSku's
 * subscription (or afresh when Play lists none).
 */
class SubscriptionUpgradeListener(
    private val currentSku: String,
    private val newSku: String,
    private val client: InAppBillingClient,
    private val activity: Activity
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
        val old = purchases.firstOrNull { currentSku in it.products }?.purchaseToken ?: ""
        activity.runOnUiThread { client.launchBillingFlow(activity, newSku, "subs", old) }
    }
}
