/*
 * Shows a subscription offer screen with a title and a feature list taken from the launching
 * intent, and starts a purchase of one of two plans when its plan rows are tapped. onCreate styles
 * the system bars, creates an InAppBillingConnector that is given both plan IDs, and registers a
 * SimplePurchasesBillingListener on it. It then binds the views and makes this activity the click
 * handler for the close button and both plan rows. onClick sends each plan tap to the connector,
 * and onDestroy releases the connector.
 */
package com.fenvaro.iab.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.iab.billing.InAppBillingConnector
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapter.FeaturesAdapter

import beauty.camera.sticker.photoeditor.R

import java.lang.reflect.Field

import rom.RomUtils

class SimplePurchasesActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Built with this activity when the activity object is constructed, before onCreate runs; it
     * is registered on the connector only in onCreate.
     */
    val purchasesListener = SimplePurchasesBillingListener(this)
    /**
     * Assigned in onCreate; onClick and onDestroy read it, so both rely on that assignment having
     * happened.
     */
    lateinit var billingConnector: InAppBillingConnector

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_image_view -> {
                onBackPressed()
            }
            R.id.trial_layout -> {
                // The product ID passed to purchase is one of the IDs given to the connector in
                // onCreate; the annual row below does the same with the other ID.
                billingConnector.purchase(
                    this,
                    "monthly_purchase"
                )
            }
            R.id.annually_layout -> {
                billingConnector.purchase(
                    this,
                    "annually_purchase"
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iab_activity_simple_purchases)
        val decorView = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Layout-fullscreen plus layout-stable lets the content draw behind the status bar, which
        // the transparent status bar color set below then shows through.
        val option =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        decorView.systemUiVisibility = option
        // Defaults to true, so the light status bar treatment is applied unless the launching
        // intent explicitly passes false.
        val booleanExtra: Boolean = intent.getBooleanExtra(
            "purchases_is_light_status_bar",
            true
        )
        // Set status bar font color
        if (booleanExtra) {
            // On devices matched by RomUtils, dark status bar icons are also requested through
            // vendor fields read by reflection, on top of the standard light-status-bar flag set
            // afterwards.
            if (RomUtils.isMeizu() || RomUtils.hasAnyProperty(
                    "ro.build.version.emui",
                    "ro.build.hw_emui_api_level",
                    "ro.confg.hw_systemversion"
                )
            ) {
                val currentWindow: Window? = window
                if (currentWindow != null) {
                    try {
                        val declaredField: Field =
                            WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                        declaredField.isAccessible = true
                        // The field is static, so getInt takes null as the receiver.
                        val darkFlag = (declaredField.getInt(null))
                        val windowParams = currentWindow.attributes
                        val meizuFlags: Field =
                            WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                        meizuFlags.isAccessible = true
                        // OR keeps any flags already set in this field and only adds the dark-icon
                        // bit.
                        var value = meizuFlags.getInt(windowParams)
                        value = value or darkFlag
                        meizuFlags.setInt(windowParams, value)
                        // Reassigning attributes makes the window apply the changed params;
                        // changing the object alone does not.
                        currentWindow.attributes = windowParams
                    } catch (e: java.lang.Exception) {
                        // Any reflection failure, such as a missing field, is logged and ignored,
                        // so the screen still opens.
                        e.printStackTrace()
                    }
                }
            }
            // OR-ing keeps the fullscreen layout flags set above instead of replacing them.
            decorView.systemUiVisibility =
                (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        // Takes effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added above.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.argb(0x21, 0x00, 0x00, 0x00)


        // create BillingConnector
        billingConnector = InAppBillingConnector(
            this,
            null,
            listOf(
                "monthly_purchase",
                "annually_purchase"
            )
        )
        // add purchases listener
        billingConnector.addBillingListener(purchasesListener)


        val mCloseImageView = findViewById<AppCompatImageView>(R.id.close_image_view)
        val mTrialLayout = findViewById<RelativeLayout>(R.id.trial_layout)
        val mAnnuallyLayout = findViewById<RelativeLayout>(R.id.annually_layout)
        val mTitleTextView = findViewById<AppCompatTextView>(R.id.title_text_view)
        val mFeatureRecyclerView = findViewById<RecyclerView>(R.id.feature_recycler_view)
        val title = intent.getStringExtra("purchases_title")
        // A missing extra becomes an empty list, so the adapter never receives null.
        val features =
            intent.getParcelableArrayListExtra<Parcelable?>("purchases_features") ?: emptyList()
        mTitleTextView.text = title
        mFeatureRecyclerView.setHasFixedSize(true)
        mFeatureRecyclerView.layoutManager = LinearLayoutManager(this)
        // VIPActivity builds the same adapter with 1 as the second argument instead of 0.
        mFeatureRecyclerView.adapter = FeaturesAdapter(features, 0)

        mCloseImageView.setOnClickListener(this)
        mTrialLayout.setOnClickListener(this)
        mAnnuallyLayout.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each instance of this activity creates its own connector in onCreate and releases it
        // here.
        billingConnector.destroy()
    }
}
