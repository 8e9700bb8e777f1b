package purchase

/**
 * One purchase as Play reports it: the product id, its state (1 = purchased, as Purchase.PurchaseState)
 * and when it was bought.
 */
data class PurchaseResult(val sku: String, val purchaseState: Int, val purchaseTime: Long = 0L)
