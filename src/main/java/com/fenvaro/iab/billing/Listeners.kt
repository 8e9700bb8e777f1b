package com.fenvaro.iab.billing

import java.util.concurrent.CopyOnWriteArrayList

import purchase.PurchaseResult

/** Told whether the connection to Play billing is up. */
fun interface BillingConnectionListener {
    fun onBillingConnected(connected: Boolean)
}

/** Told the outcome of each purchase attempt. */
fun interface PurchasesListener {
    fun onPurchaseResult(result: PurchaseResult)
}

/** A connector's listener: the owned purchases when it is added, then each purchase attempt's outcome. */
interface BillingListener : PurchasesListener {
    fun onPurchasesFetched(purchases: List<PurchaseResult>) {}

    override fun onPurchaseResult(result: PurchaseResult) {}
}

/** Hands each purchase result to its listeners. */
class PurchasesNotifier {
    val listeners: MutableList<PurchasesListener> = CopyOnWriteArrayList()

    fun notify(result: PurchaseResult) = listeners.forEach { it.onPurchaseResult(result) }
}
