/*
 * Shows the membership screen for an existing subscriber: a feature list from the launching
 * intent, a tappable subscription time and a button to change plan. onCreate styles the status bar
 * and creates an InAppBillingConnector over one one-time product and three subscription IDs. It
 * registers a VipBillingListener through addBillingListener and a PurchasesCallback directly on
 * the connector's purchasesNotifier. The change button opens PurchasesActivity for a result with
 * request code 1365, and onActivityResult passes a successful result back to this activity's
 * caller and closes. onDestroy releases the connector.
 */
package com.fenvaro.iab.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.iab.billing.InAppBillingConnector
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapter.FeaturesAdapter

import beauty.camera.sticker.photoeditor.R


import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import rom.RomUtils

class VIPActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Both listeners are built with this activity at construction and are only registered on the
     * connector in onCreate; PurchasesCallback also receives 1 as its second argument.
     */
    val billingListener = VipBillingListener(this)
    val purchasesListener = PurchasesCallback(this, 1)
    lateinit var billingConnector: InAppBillingConnector
    /**
     * Assigned in onCreate; reading either view before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var changeButton: AppCompatButton
    lateinit var planTextView: AppCompatTextView
    /**
     * Read as milliseconds since the epoch by the subscription time dialog; while it still equals
     * INITIAL_VALUE, a tap on the time text does nothing.
     */
    var subscriptionTime: Long = 0
    /**
     * Holds the features from the launching intent so onClick can pass the same list on to
     * PurchasesActivity.
     */
    var features: ArrayList<Parcelable> = ArrayList()

    companion object {
        const val INITIAL_VALUE = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iab_layout_vip)
        val decorView = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Set status bar font color
        if (RomUtils.isMeizu() || RomUtils.hasAnyProperty(
                "ro.miui.ui.version.code",
                "ro.miui.ui.version.name",
                "ro.miui.internal.storage"
            )
        ) {
            // Runs only on devices matched by RomUtils. It ORs the vendor dark-icon bit into the
            // window params' existing meizuFlags by reflection and applies it by reassigning
            // attributes; any failure is logged and ignored.
            val currentWindow: Window? = window
            if (currentWindow != null) {
                try {
                    val declaredField: Field =
                        WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    declaredField.isAccessible = true
                    val darkFlag = (declaredField.getInt(null))
                    val windowParams = currentWindow.attributes
                    val meizuFlags: Field =
                        WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                    meizuFlags.isAccessible = true
                    var value = meizuFlags.getInt(windowParams)
                    value = value or darkFlag
                    meizuFlags.setInt(windowParams, value)
                    currentWindow.attributes = windowParams
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Unlike SimplePurchasesActivity, the light status bar flag is set every time and the bar
        // is opaque white; no fullscreen layout flags are set, so the content starts below the
        // bar.
        decorView.systemUiVisibility =
            (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = Color.argb(0x21, 0x00, 0x00, 0x00)


        // create BillingConnector
        billingConnector = InAppBillingConnector(
            this,
            listOf("one_time_purchase"),
            listOf(
                "monthly_purchase",
                "quarterly_purchase",
                "annually_purchase"
            )
        )
        // add billing listener
        billingConnector.addBillingListener(billingListener)

        // add purchases listener
        billingConnector.purchasesNotifier.listeners.add(purchasesListener)

        val mBackImageView = findViewById<AppCompatImageView>(R.id.back_image_view)
        val mSubscriptionTimeTextView =
            findViewById<AppCompatTextView>(R.id.subscription_time_text_view)
        planTextView = findViewById(R.id.plan_text_view)
        changeButton = findViewById(R.id.purchases_change_button)
        val mFeaturesRecyclerView = findViewById<RecyclerView>(R.id.features_recycler_view)
        // This local hides the features field and is copied into it next, so onClick sees the same
        // list; a missing extra becomes an empty list.
        val features =
            intent.getParcelableArrayListExtra<Parcelable>("purchases_features") ?: ArrayList()
        this.features = features

        mFeaturesRecyclerView.setHasFixedSize(true)
        mFeaturesRecyclerView.layoutManager = LinearLayoutManager(this)
        // Passes 1 as the second argument, where SimplePurchasesActivity passes 0.
        mFeaturesRecyclerView.adapter = FeaturesAdapter(features, 1)

        mBackImageView.setOnClickListener(this)
        mSubscriptionTimeTextView.setOnClickListener(this)
        changeButton.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1365 matches the request code used to launch PurchasesActivity in onClick. A cancelled
        // result, another request code or a null intent leaves this screen open.
        if (requestCode == 1365 && data != null && resultCode == Activity.RESULT_OK) {
            // Hands PurchasesActivity's result intent unchanged to whoever started this activity.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.subscription_time_text_view -> {
                // Date takes milliseconds since the epoch and SimpleDateFormat uses the device's
                // default time zone, so the same value can show a different day in different
                // zones.
                if (subscriptionTime != INITIAL_VALUE.toLong()) {
                    val formatDate = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.US
                    ).format(Date(subscriptionTime))
                    // Inflated with a null parent and shown through setView on the dialog built
                    // below.
                    val dialogView = LayoutInflater.from(this).inflate(
                        R.layout.iab_layout_dialog_subscription_time,
                        null
                    )
                    // The cast throws ClassCastException if the view with this id is not an
                    // AppCompatTextView.
                    val timeTextView = dialogView.findViewById<View>(R.id.time_text_view)
                    (timeTextView as AppCompatTextView).let {
                        it.text = formatDate
                    }
                    // create dialog
                    AlertDialog.Builder(this).apply {
                        setView(dialogView)
                        setCancelable(
                            true
                        )
                    }.create().show()

                }
            }
            R.id.purchases_change_button -> {
                // Reads the field, which holds the list stored in onCreate.
                val features = features
                val title = getString(R.string.iab_upgrade_subscription)
                val purchasesIntent = Intent(this, PurchasesActivity::class.java)
                purchasesIntent.putExtra("purchases_title", title)
                // Opens PurchasesActivity with the monthly plan ID; the title, light status bar
                // and features extras use the same keys that SimplePurchasesActivity reads.
                purchasesIntent.putExtra("purchases_plan", "monthly_purchase")
                purchasesIntent.putExtra("purchases_features_title", "")
                purchasesIntent.putExtra("purchases_is_bg_visible", true)
                purchasesIntent.putExtra("purchases_is_only_subscribe", false)
                purchasesIntent.putExtra("purchases_is_light_status_bar", true)
                purchasesIntent.putExtra("purchases_features", features)
                // The result comes back to onActivityResult under this request code.
                startActivityForResult(purchasesIntent, 1365)
            }
            R.id.back_image_view -> {
                // Closes without setting a result, unlike the successful path in onActivityResult.
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases this activity's own connector, created in onCreate.
        billingConnector.destroy()
    }
}
