/*
 * Stores owned products in a private preferences file, one long per product id holding the
 * purchase time. PurchaseResult objects are rebuilt from that file on every read. save adds or
 * overwrites one entry. refresh opens its own temporary billing connection and replaces the whole
 * file only after both purchase queries have succeeded.
 */
package com.fenvaro.iab.repository

import android.app.Application
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams

import purchase.PurchaseResult

/**
 * The entitlement: the purchases Play last confirmed (product id to purchase time), kept in preferences.
 * refresh() asks Play again; while Play can't be reached the stored purchases stay as they are.
 */
class BillingRepository private constructor(private val application: Application) {
    private val prefs = application.getSharedPreferences("iab_purchases", Context.MODE_PRIVATE)

    /**
     * Built fresh from the file on every read, so it reflects the latest save or completed
     * refresh.
     */
    val purchases: List<PurchaseResult>
        get() = prefs.all.map { PurchaseResult(it.key, Purchase.PurchaseState.PURCHASED, it.value as Long) }

    fun save(purchase: PurchaseResult) {
        // Keyed by product id, so buying the same product again overwrites the earlier time. apply
        // writes to disk in the background.
        prefs.edit().putLong(purchase.sku, purchase.purchaseTime).apply()
    }

    /** Queries the owned subscriptions and one-time products, and stores them once both answers are in. */
    fun refresh() {
        val client = BillingClient.newBuilder(application)
            .setListener { _, _ -> }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    // On a failed connection the connection is closed and the stored purchases are
                    // left as they are.
                    client.endConnection()
                    return
                }
                val owned = mutableListOf<Purchase>()
                val types = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)
                var answers = 0
                for (type in types) {
                    client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { r, list ->
                        synchronized(owned) {
                            // answers counts successful replies, and any failure sets it to -1.
                            // The >= 0 test keeps it at -1, so it can never reach types.size and
                            // the file is not touched. For example, SUBS succeeding gives 1, then
                            // INAPP failing gives -1.
                            answers = if (r.responseCode == BillingClient.BillingResponseCode.OK && answers >= 0) answers + 1 else -1
                            owned += list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            if (answers == types.size) {
                                // The file is cleared before writing, so products no longer owned
                                // drop out. Each product id of a purchase gets its own entry.
                                val editor = prefs.edit().clear()
                                owned.forEach { p -> p.products.forEach { editor.putLong(it, p.purchaseTime) } }
                                editor.apply()
                                client.endConnection()
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    companion object {
        @Volatile
        private var instance: BillingRepository? = null

        /** The application's repository (one per Application object: under tests each test has its own). */
        @JvmStatic
        fun getInstance(application: Application): BillingRepository = synchronized(this) {
            // A different Application object replaces the cached instance, and the earlier one is
            // not returned again.
            instance?.takeIf { it.application === application } ?: BillingRepository(application).also { instance = it }
        }
    }
}
