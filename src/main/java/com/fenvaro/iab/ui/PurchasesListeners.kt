package com.fenvaro.iab.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import beauty.camera.sticker.photoeditor.R

import com.fenvaro.iab.billing.BillingConnectionListener
import com.fenvaro.iab.billing.BillingListener
import com.fenvaro.iab.billing.PurchasesListener

import java.util.Calendar

import purchase.PurchaseResult

/** Once Play billing is connected, the paywall loads its prices. */
class PurchasesBillingConnectionListener(private val activity: PurchasesActivity) : BillingConnectionListener {
    override fun onBillingConnected(connected: Boolean) {
        if (connected) {
            activity.viewModel.runAsyncWork()
        }
    }
}

/** Keeps the paywall's currentSku at the subscription owned, so the trial button changes that plan. */
class PurchasesConnectorListener(private val activity: PurchasesActivity) : BillingListener {
    override fun onPurchasesFetched(purchases: List<PurchaseResult>) {
        activity.currentSku = purchases.firstOrNull { it.sku in PLAN_MONTHS }?.sku ?: ""
    }
}

/** A purchase's outcome: case 0 is the paywall's (handlePurchaseResult), case 1 the VIP screen's (its plan). */
class PurchasesCallback(private val activity: AppCompatActivity, private val case: Int) : PurchasesListener {
    override fun onPurchaseResult(result: PurchaseResult) {
        when (case) {
            0 -> PurchasesActivity.handlePurchaseResult(activity as PurchasesActivity, result)
            1 -> if (result.purchaseState == 1) (activity as VIPActivity).billingListener.onPurchasesFetched(listOf(result))
        }
    }
}

/** The two-plan paywall returns a purchase as the full paywall does, and stays open otherwise. */
class SimplePurchasesBillingListener(private val activity: SimplePurchasesActivity) : BillingListener {
    override fun onPurchaseResult(result: PurchaseResult) {
        if (result.purchaseState == 1) {
            activity.setResult(
                Activity.RESULT_OK,
                Intent().putExtra("purchase_sku", result.sku).putExtra("is_purchased", true)
            )
            activity.finish()
        } else {
            Toast.makeText(activity, R.string.iab_purchases_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/** Shows the plan owned (a subscription before the one-time unlock), its expiry, and what the button offers. */
class VipBillingListener(private val activity: VIPActivity) : BillingListener {
    override fun onPurchasesFetched(purchases: List<PurchaseResult>) {
        val plan = purchases.firstOrNull { it.sku in PLAN_MONTHS } ?: purchases.firstOrNull { it.sku in PLAN_NAMES }
        activity.planTextView.setText(PLAN_NAMES[plan?.sku] ?: R.string.iab_plan_free)
        activity.subscriptionTime = plan?.let { expiryTime(it) } ?: VIPActivity.INITIAL_VALUE.toLong()
        activity.changeButton.setText(if (plan == null) R.string.iab_subscribe else R.string.iab_change_plan)
        activity.changeButton.visibility = View.VISIBLE
    }
}

/** Months each subscription runs. */
val PLAN_MONTHS = mapOf("monthly_purchase" to 1, "quarterly_purchase" to 3, "annually_purchase" to 12)

val PLAN_NAMES = mapOf(
    "monthly_purchase" to R.string.iab_plan_monthly,
    "quarterly_purchase" to R.string.iab_plan_quarterly,
    "annually_purchase" to R.string.iab_plan_annually,
    "one_time_purchase" to R.string.iab_plan_lifetime
)

/** A subscription's current period ends its months after the purchase, renewed until now; a one-time unlock never ends (0). */
fun expiryTime(purchase: PurchaseResult): Long {
    val months = PLAN_MONTHS[purchase.sku] ?: return 0L
    val calendar = Calendar.getInstance().apply { timeInMillis = purchase.purchaseTime }
    do {
        calendar.add(Calendar.MONTH, months)
    } while (calendar.timeInMillis <= System.currentTimeMillis())
    return calendar.timeInMillis
}
