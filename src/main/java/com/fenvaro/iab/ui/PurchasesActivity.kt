/*
 * Shows a subscription paywall whose title, feature list, preselected plan and button visibility
 * come from Intent extras. onCreate styles the status bar and builds an InAppBillingConnector for
 * one in-app SKU and three subscription SKUs. It then registers the three listener fields, binds
 * the views and starts the view model, which collects prices inside the activity's lifecycle
 * scope. A click either buys a new subscription, queries owned subscriptions to upgrade from
 * currentSku, or launches the one-time purchase flow. handlePurchaseResult closes the screen with
 * a result on success, and onDestroy releases the connector.
 */
package com.fenvaro.iab.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapter.FeaturesAdapter

import beauty.camera.sticker.photoeditor.R

import com.android.billingclient.api.QueryPurchasesParams
import com.fenvaro.iab.billing.InAppBillingClient
import com.fenvaro.iab.billing.InAppBillingConnector
import com.fenvaro.iab.billing.SubscriptionUpgradeListener
import com.fenvaro.iab.params.Feature
import com.fenvaro.iab.ui.view.OnCheckedChangeListener
import com.fenvaro.iab.ui.view.PurchasesRadioLayout
import com.fenvaro.iab.ui.view.PurchasesRadioLayoutGroup
import com.fenvaro.iab.viewmodel.PurchasesViewModel

import kotlinx.coroutines.launch

import purchase.PurchaseResult

import rom.RomUtils

class PurchasesActivity : AppCompatActivity(), View.OnClickListener, OnCheckedChangeListener {

    /**
     * Decides the trial-button path in onClick. Empty means a plain purchase of subscribeSku. Any
     * other value is passed to SubscriptionUpgradeListener as the subscription to upgrade from.
     */
    var currentSku: String = ""
    /**
     * Holds the plan id from the "purchases_plan" extra, or "" when the extra is absent. It picks
     * the preselected plan row and is the SKU bought or upgraded to.
     */
    lateinit var subscribeSku: String
    lateinit var inAppBillingConnector: InAppBillingConnector
    lateinit var viewModel: PurchasesViewModel
    lateinit var trialButton: AppCompatButton
    lateinit var purchaseButton: AppCompatButton

    lateinit var titleTextView: AppCompatTextView

    lateinit var monthlyLayout: PurchasesRadioLayout
    lateinit var quarterlyLayout: PurchasesRadioLayout
    lateinit var annuallyLayout: PurchasesRadioLayout

    lateinit var monthlyPlan: AppCompatTextView
    lateinit var monthlyPrice: AppCompatTextView
    lateinit var monthlySelected: AppCompatImageView

    lateinit var quarterlyPlan: AppCompatTextView
    lateinit var quarterlyPrice: AppCompatTextView
    lateinit var quarterlyTotalPrice: AppCompatTextView
    lateinit var quarterlySelected: AppCompatImageView

    lateinit var annuallyPlan: AppCompatTextView
    lateinit var annuallyPrice: AppCompatTextView
    lateinit var annuallyTotalPrice: AppCompatTextView
    lateinit var annuallySelected: AppCompatImageView

    /**
     * These listeners are created with the activity itself during construction. They can only be
     * registered in onCreate, after inAppBillingConnector exists.
     */
    val billingConnectionListener = PurchasesBillingConnectionListener(this)
    val connectorListener = PurchasesConnectorListener(this)
    val purchasesListener = PurchasesCallback(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iab_layout_purchases)

        val decorView = window.decorView
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor and navigationBarColor
        // below to take effect. The layout flags let content draw under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // A missing extra counts as true, so dark status-bar icons are the default.
        val isLightStatusBar = intent.getBooleanExtra("purchases_is_light_status_bar", true)
        if (isLightStatusBar) {
            if (RomUtils.isMeizu()) {
                // Dark status bar icons through the vendor's private layout flag
                window?.run {
                    try {
                        // The copy of attributes is changed and then assigned back. Only the
                        // assignment makes the window apply the new flags.
                        val params = attributes
                        val darkFlag =
                            WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                        val meizuFlags =
                            WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                        darkFlag.isAccessible = true
                        meizuFlags.isAccessible = true
                        // The static field supplies the flag bit. It is ORed into the instance's
                        // existing flags, so bits already set there are kept.
                        val bit = darkFlag.getInt(null)
                        var value = meizuFlags.getInt(params)
                        value = value or bit
                        meizuFlags.setInt(params, value)
                        attributes = params
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (RomUtils.hasAnyProperty(
                    "ro.build.version.emui",
                    "ro.build.hw_emui_api_level",
                    "ro.confg.hw_systemversion"
                )
            ) {
                window?.run {
                    try {
                        val params = attributes
                        val darkFlag =
                            WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                        val meizuFlags =
                            WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                        darkFlag.isAccessible = true
                        meizuFlags.isAccessible = true
                        val bit = darkFlag.getInt(null)
                        var value = meizuFlags.getInt(params)
                        value = value or bit
                        meizuFlags.setInt(params, value)
                        attributes = params
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The standard light-status-bar flag is added on every device when light icons are
            // requested, whatever the vendor branches above did.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.statusBarColor = Color.TRANSPARENT
        // Alpha 33 out of 255 gives a black navigation bar about 13% opaque. The status bar is
        // fully transparent, so the background shows through.
        window.navigationBarColor = Color.argb(33, 0, 0, 0)

        // "one_time_purchase" here must match the SKU used by the purchase button in onClick. The
        // subscription SKUs must match the plan ids handled in the when below.
        inAppBillingConnector = InAppBillingConnector(
            activity = this,
            inAppSKUList = listOf("one_time_purchase"),
            subsSKUList = listOf("monthly_purchase", "quarterly_purchase", "annually_purchase")
        )
        // The connector must exist before the listeners are added. Billing callbacks reach this
        // activity only through these registrations.
        inAppBillingConnector.apply {
            billingClient.billingConnectionListeners.add(billingConnectionListener)
            addBillingListener(connectorListener)
            billingClient.purchasesListeners.add(purchasesListener)
        }


        val backgroundImageView = findViewById<AppCompatImageView>(R.id.background_image_view)
        val closeImageView = findViewById<AppCompatImageView>(R.id.close_image_view)
        trialButton = findViewById(R.id.trial_button)
        purchaseButton = findViewById(R.id.purchase_button)

        val planRadioGroup = findViewById<PurchasesRadioLayoutGroup>(R.id.plan_radio_group)
        monthlyLayout = findViewById(R.id.monthly_plain_radio_layout)
        quarterlyLayout = findViewById(R.id.quarterly_plan_radio_layout)
        annuallyLayout = findViewById(R.id.annually_plan_radio_layout)

        titleTextView = findViewById(R.id.title_text_view)

        monthlyPlan = findViewById(R.id.monthly_plan_text_view)
        monthlyPrice = findViewById(R.id.monthly_price_text_view)
        monthlySelected = findViewById(R.id.monthly_selected_image_view)

        quarterlyPlan = findViewById(R.id.quarterly_plan_text_view)
        quarterlyPrice = findViewById(R.id.quarterly_price_text_view)
        quarterlySelected = findViewById(R.id.quarterly_selected_image_view)

        annuallyPlan = findViewById(R.id.annually_plan_text_view)
        annuallyPrice = findViewById(R.id.annually_price_text_view)
        annuallySelected = findViewById(R.id.annually_selected_image_view)

        quarterlyTotalPrice = findViewById(R.id.quarterly_total_text_view)
        annuallyTotalPrice = findViewById(R.id.annually_total_text_view)

        val featuresTextView = findViewById<AppCompatTextView>(R.id.features_text_view)
        val featuresRecyclerView = findViewById<RecyclerView>(R.id.features_recycler_view)

        val title = intent.getStringExtra("purchases_title")
        subscribeSku = intent.getStringExtra("purchases_plan") ?: ""
        val featuresTitle = intent.getStringExtra("purchases_features_title")
        // A missing extra gives an empty list, so the adapter shows no rows rather than failing.
        val features =
            intent.getParcelableArrayListExtra<Feature>("purchases_features") ?: emptyList()
        // When true, only the trial/subscribe button stays visible and the one-time purchase
        // button is hidden.
        val isOnlySubscribe = intent.getBooleanExtra("purchases_is_only_subscribe", false)
        val isBgVisible = intent.getBooleanExtra("purchases_is_bg_visible", true)
        backgroundImageView.visibility = if (isBgVisible) View.VISIBLE else View.GONE

        titleTextView.text = title
        purchaseButton.visibility = if (isOnlySubscribe) View.GONE else View.VISIBLE

        // Adding the strike-through flag to the existing paint flags crosses out the full price
        // while keeping other text styling.
        quarterlyTotalPrice.apply {
            paint.flags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
        annuallyTotalPrice.apply {
            paint.flags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        featuresTextView.text = featuresTitle

        // Example: "annually_purchase" checks and highlights the annual row. "monthly_purchase",
        // "" or any unknown value falls into else and preselects the monthly row.
        when (subscribeSku) {
            "quarterly_purchase" -> {
                quarterlySelected.visibility = View.VISIBLE
                quarterlyLayout.setChecked(true)
                quarterlyPlan.isSelected = true
                quarterlyPrice.isSelected = true
            }
            "annually_purchase" -> {
                annuallySelected.visibility = View.VISIBLE
                annuallyLayout.setChecked(true)
                annuallyPlan.isSelected = true
                annuallyPrice.isSelected = true
            }
            else -> {
                monthlySelected.visibility = View.VISIBLE
                monthlyLayout.setChecked(true)
                monthlyPlan.isSelected = true
                monthlyPrice.isSelected = true
            }
        }

        featuresRecyclerView.setHasFixedSize(true)
        featuresRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Uses LinearLayoutManager with vertical orientation and no reversal, so features are
        // listed top to bottom in the order of the extra.
        featuresRecyclerView.adapter = FeaturesAdapter(features, 0)

        closeImageView.setOnClickListener(this)
        trialButton.setOnClickListener(this)
        purchaseButton.setOnClickListener(this)
        planRadioGroup.setOnCheckedChangeListener(this)

        // The factory receives the activity and the application so the view model can be built
        // with both.
        viewModel = ViewModelProvider(this, PurchasesViewModelFactory(this, application)).get<PurchasesViewModel>()
        viewModel.runAsyncWork()

        // The coroutine runs in lifecycleScope, so price collection is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            viewModel.collectPrices(this@PurchasesActivity)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_image_view -> {
                onBackPressed()
            }
            R.id.trial_button -> {
                // With no current subscription, the connector starts an ordinary purchase of the
                // chosen plan.
                if (TextUtils.isEmpty(currentSku)) {
                    inAppBillingConnector.purchase(this, subscribeSku)
                } else {
                    val client = inAppBillingConnector.billingClient
                    // The readiness check only logs an error. The query below still runs either
                    // way.
                    if (!client.isSkuReady(subscribeSku)) {
                        client.logError("upgrade subscribe. Google billing is not ready yet(SKU is not ready yet).")
                    }
                    val billingClient = client.billingClient
                    val params = QueryPurchasesParams.newBuilder()
                    // "subs" restricts the query to subscriptions. The listener gets the owned
                    // purchases along with both the old and the new SKU for the upgrade.
                    params.setProductType("subs")
                    billingClient.queryPurchasesAsync(
                        params.build(),
                        SubscriptionUpgradeListener(currentSku, subscribeSku, client, this)
                    )
                }
            }
            R.id.purchase_button -> {
                val client = inAppBillingConnector.billingClient
                // As in the upgrade path, a SKU that is not ready is only logged before the
                // billing flow is launched.
                if (!client.isSkuReady("one_time_purchase")) {
                    client.logError("purchase. Google billing is not ready yet(SKU is not ready yet).")
                }
                client.launchBillingFlow(this, "one_time_purchase", "inapp", "")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy runs first. The connector is then torn down so its listeners and billing
        // client no longer reference this activity.
        inAppBillingConnector.destroy()
    }

    companion object {
        /**
         * Handle purchase result.
         */
        @JvmStatic
        fun handlePurchaseResult(activity: PurchasesActivity, purchaseResult: PurchaseResult) {
            // Only purchaseState 1 is treated as success. It returns RESULT_OK with "purchase_sku"
            // and "is_purchased" extras to the caller and closes the screen. Any other state shows
            // a short toast and leaves the screen open.
            if (purchaseResult.purchaseState == 1) {
                val intent = Intent().apply {
                    putExtra("purchase_sku", purchaseResult.sku)
                    putExtra("is_purchased", true)
                }
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            } else {
                Toast.makeText(
                    activity,
                    R.string.iab_purchases_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
