/*
 * Drives the paywall activities under Robolectric, where no purchase completes. Each buy path must
 * show the iab_purchases_failed toast, leave the activity open and leave the stored purchases as
 * they were. Other tests cover plan selection, the only-subscribe and background extras, and
 * handlePurchaseResult. handlePurchaseResult is the one path here that finishes the activity,
 * returning RESULT_OK with the SKU. Every PurchasesActivity test starts from the intent paywall()
 * builds and varies only its plan or extras.
 */
package com.fenvaro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.iab.params.Feature;
import com.fenvaro.iab.repository.BillingRepository;
import com.fenvaro.iab.ui.PurchasesActivity;
import com.fenvaro.iab.ui.SimplePurchasesActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Builds the intent PurchasesActivity reads: title, the preselected plan SKU (null in the
     * one-time unlock test), a features title, one feature row, and only-subscribe set to false so
     * the one-time button is shown.
     */
    private static Intent paywall(String plan) {
        ArrayList<Feature> features = new ArrayList<>();
        features.add(new Feature("No ads", R.drawable.iab_ic_feature));
        return new Intent(RuntimeEnvironment.getApplication(), PurchasesActivity.class)
                .putExtra("purchases_title", "Go premium")
                .putExtra("purchases_plan", plan)
                .putExtra("purchases_features_title", "You get")
                .putExtra("purchases_features", features)
                .putExtra("purchases_is_only_subscribe", false);
    }

    @Test
    public void buyingAPlanEndsUnpaidAndKeepsThePaywallOpen() {
        // Closing the controller in try-with-resources tears the activity down when the test ends.
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, paywall("quarterly_purchase")).setup()) {
            PurchasesActivity activity = controller.get();
            assertEquals("Go premium", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
            // The "quarterly_purchase" plan extra preselects the quarterly marker.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.quarterly_selected_image_view).getVisibility());

            // Clicking the annually layout moves both subscribeSku and the visible marker; the
            // quarterly marker goes GONE, so only one plan shows as selected.
            activity.findViewById(R.id.annually_plan_radio_layout).performClick();
            assertEquals("annually_purchase", activity.subscribeSku);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.annually_selected_image_view).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.quarterly_selected_image_view).getVisibility());

            activity.findViewById(R.id.trial_button).performClick();
            // Idling runs queued main-thread work, including the failure toast, before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.iab_purchases_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // A failed buy records nothing, so the repository stays empty.
            assertTrue(BillingRepository.getInstance(activity.getApplication()).getPurchases().isEmpty());
        }
    }

    @Test
    public void aSubscriberChangingPlanGoesThroughTheUpgradeAndStaysOnTheirPlan() {
        // Seeds a monthly subscription, purchase time 1000, so the paywall opens for a user who
        // already has a plan.
        RuntimeEnvironment.getApplication().getSharedPreferences("iab_purchases", android.content.Context.MODE_PRIVATE)
                .edit().putLong("monthly_purchase", 1000L).commit();
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, paywall("annually_purchase")).setup()) {
            PurchasesActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            // The current SKU is the stored monthly plan even though the paywall was opened with
            // "annually_purchase".
            assertEquals("monthly_purchase", activity.getCurrentSku());

            // With a current plan the trial button goes through the plan change. That also fails
            // here, and the stored monthly entry stays the only purchase.
            activity.findViewById(R.id.trial_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.iab_purchases_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertEquals(1, BillingRepository.getInstance(activity.getApplication()).getPurchases().size());
            assertEquals("monthly_purchase", BillingRepository.getInstance(activity.getApplication()).getPurchases().get(0).getSku());
        }
    }

    @Test
    public void aTapOnTheCheckedPlanKeepsItChecked() {
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, paywall("monthly_purchase")).setup()) {
            PurchasesActivity activity = controller.get();
            // Tapping the layout that is already checked must not uncheck it; it behaves like a
            // radio button, not a toggle.
            activity.findViewById(R.id.monthly_plain_radio_layout).performClick();
            assertTrue(((android.widget.Checkable) activity.findViewById(R.id.monthly_plain_radio_layout)).isChecked());
            assertEquals("monthly_purchase", activity.subscribeSku);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.monthly_selected_image_view).getVisibility());
        }
    }

    @Test
    public void theOneTimeUnlockEndsUnpaidToo() {
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, paywall(null)).setup()) {
            PurchasesActivity activity = controller.get();
            // With a null plan extra the monthly marker shows, so monthly is the default
            // selection.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.monthly_selected_image_view).getVisibility());
            activity.findViewById(R.id.purchase_button).performClick();
            // The toast is read without idling the looper, so the one-time unlock shows its
            // failure before the click returns.
            assertEquals(activity.getString(R.string.iab_purchases_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertTrue(BillingRepository.getInstance(activity.getApplication()).getPurchases().isEmpty());
        }
    }

    @Test
    public void onlySubscribeHidesTheOneTimeUnlock() {
        // Only-subscribe true hides the one-time purchase button, and is_bg_visible false hides
        // the background image.
        Intent intent = paywall("monthly_purchase").putExtra("purchases_is_only_subscribe", true).putExtra("purchases_is_bg_visible", false);
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, intent).setup()) {
            assertEquals(View.GONE, controller.get().findViewById(R.id.purchase_button).getVisibility());
            assertEquals(View.GONE, controller.get().findViewById(R.id.background_image_view).getVisibility());
        }
    }

    @Test
    public void thePurchaseThatPlayConfirmsIsReturnedToTheCaller() {
        try (ActivityController<PurchasesActivity> controller = Robolectric.buildActivity(PurchasesActivity.class, paywall("monthly_purchase")).setup()) {
            PurchasesActivity activity = controller.get();
            // Calls the static result handler directly, skipping the billing flow.
            PurchasesActivity.handlePurchaseResult(activity, new purchase.PurchaseResult("monthly_purchase", 1, 0L));
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The result carries purchase_sku and is_purchased; VIPActivityTest feeds these same
            // keys back into VIPActivity.
            assertEquals("monthly_purchase", shadowOf(activity).getResultIntent().getStringExtra("purchase_sku"));
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_purchased", false));
        }
    }

    @Test
    public void theTwoPlanPaywallEndsUnpaid() {
        // SimplePurchasesActivity is started with only a title extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePurchasesActivity.class)
                .putExtra("purchases_title", "Go premium");
        try (ActivityController<SimplePurchasesActivity> controller = Robolectric.buildActivity(SimplePurchasesActivity.class, intent).setup()) {
            SimplePurchasesActivity activity = controller.get();
            // Tapping a plan layout starts the buy at once, with no separate button, and it fails
            // with the same toast.
            activity.findViewById(R.id.annually_layout).performClick();
            assertEquals(activity.getString(R.string.iab_purchases_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertTrue(BillingRepository.getInstance(activity.getApplication()).getPurchases().isEmpty());
        }
    }
}
