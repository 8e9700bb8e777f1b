/*
 * Holds one Play Billing connection for the given one-time and subscription product ids. The
 * connection starts in init, and every connection change goes to billingConnectionListeners. A
 * purchase can only start after queryProductDetails has put that product into the productDetails
 * flow, because launchBillingFlow looks the product up there. Results come back through Play's
 * onPurchasesUpdated, which also saves and acknowledges completed purchases. Every result, failed
 * launches included, goes through purchasesNotifier.
 */
package com.fenvaro.iab.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

import com.fenvaro.iab.repository.BillingRepository

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.flow.MutableStateFlow

import purchase.PurchaseResult

/**
 * The app's side of Play billing: connects at once, keeps the products' details once loaded, starts
 * purchases and reports each outcome to purchasesListeners. A purchase Play confirms is stored in
 * BillingRepository; any other outcome is reported with state 0 and changes nothing.
 */
class InAppBillingClient(
    context: Context,
    private val inAppSKUList: List<String>,
    private val subsSKUList: List<String>
) : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Copy-on-write, so a listener can be added or removed while a notify loop is running, without
     * a ConcurrentModificationException.
     */
    val billingConnectionListeners: MutableList<BillingConnectionListener> = CopyOnWriteArrayList()
    val purchasesNotifier = PurchasesNotifier()
    val purchasesListeners get() = purchasesNotifier.listeners
    /**
     * Never changed in place: each answer builds a new map, so collectors receive one new value
     * per successful query.
     */
    val productDetails = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())
    private val repository = BillingRepository.getInstance(context.applicationContext as Application)

    val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        // Runs while the object is built. A listener added after the setup callback has fired does
        // not hear that result.
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        val connected = result.responseCode == BillingClient.BillingResponseCode.OK
        if (!connected) {
            logError("connect. ${result.debugMessage}")
        }
        billingConnectionListeners.forEach { it.onBillingConnected(connected) }
    }

    override fun onBillingServiceDisconnected() {
        billingConnectionListeners.forEach { it.onBillingConnected(false) }
    }

    /** Loads the products' details (prices, offers); does nothing while Play isn't connected. */
    fun queryProductDetails() {
        if (!billingClient.isReady) return
        // Runs one query per product type. A type with no ids is skipped, so an empty product list
        // is never sent.
        for ((type, skus) in listOf(BillingClient.ProductType.INAPP to inAppSKUList, BillingClient.ProductType.SUBS to subsSKUList)) {
            if (skus.isEmpty()) continue
            val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { r, list ->
                if (r.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Merges into the existing map: a repeated id takes the newer details, and a
                    // failed answer leaves earlier details in place.
                    productDetails.value = productDetails.value + list.associateBy { it.productId }
                }
            }
        }
    }

    /**
     * True only when connected and the id's details have arrived, which are the same two
     * conditions launchBillingFlow checks.
     */
    fun isSkuReady(sku: String) = billingClient.isReady && productDetails.value.containsKey(sku)

    fun logError(message: String) {
        Log.e("InAppBillingClient", message)
    }

    /**
     * Starts Play's purchase screen for sku; a non-empty oldPurchaseToken replaces that subscription.
     * A product whose details aren't loaded can't be bought: the attempt ends unpaid at once.
     */
    fun launchBillingFlow(activity: Activity, sku: String, type: String, oldPurchaseToken: String) {
        val details = productDetails.value[sku]
        if (!billingClient.isReady || details == null) {
            // The failure reaches listeners at once, inside this call, with the requested sku.
            purchasesNotifier.notify(PurchaseResult(sku, Purchase.PurchaseState.UNSPECIFIED_STATE))
            return
        }
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        if (type == BillingClient.ProductType.SUBS) {
            // A subscription uses the first offer Play lists. With no offers, no token is set.
            details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build()))
        if (oldPurchaseToken.isNotEmpty()) {
            params.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                    .build()
            )
        }
        val result = billingClient.launchBillingFlow(activity, params.build())
        // Only a failure to open the flow is reported here. What the user does in the flow arrives
        // later through onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchasesNotifier.notify(PurchaseResult(sku, Purchase.PurchaseState.UNSPECIFIED_STATE))
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A cancel or an error carries no product, so the result's sku is empty, and listeners
            // cannot tell which attempt it ended.
            purchasesNotifier.notify(PurchaseResult("", Purchase.PurchaseState.UNSPECIFIED_STATE))
            return
        }
        for (purchase in purchases) {
            // Only the purchase's first product id is reported and saved, so a purchase holding
            // several products is recorded under its first.
            val purchaseResult = PurchaseResult(purchase.products.first(), purchase.purchaseState, purchase.purchaseTime)
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                repository.save(purchaseResult)
                // Acknowledges only purchases not yet acknowledged. The empty callback ignores
                // whether the acknowledgement succeeded.
                if (!purchase.isAcknowledged) {
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    ) { }
                }
            }
            // Every purchase reaches listeners, pending ones included, but only PURCHASED ones
            // were saved above.
            purchasesNotifier.notify(purchaseResult)
        }
    }

    fun destroy() {
        billingConnectionListeners.clear()
        purchasesListeners.clear()
        // Both listener lists are cleared first, so nothing is notified after this call.
        billingClient.endConnection()
    }
}
