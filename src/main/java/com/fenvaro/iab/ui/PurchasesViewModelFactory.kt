/*
 * Creates the paywall's PurchasesViewModel around the billing client the activity's connector
 * already holds, so the model and the screen share one connection.
 */
package com.fenvaro.iab.ui

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenvaro.iab.viewmodel.PurchasesViewModel

/** Builds the paywall's view model over the paywall's billing client. */
class PurchasesViewModelFactory(private val activity: PurchasesActivity, private val application: Application) :
    ViewModelProvider.Factory {
    /**
     * modelClass is ignored: whatever class is asked for, a PurchasesViewModel is returned through
     * an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PurchasesViewModel(application, activity.inAppBillingConnector.billingClient) as T
}
