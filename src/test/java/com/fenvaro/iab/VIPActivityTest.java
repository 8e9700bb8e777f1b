/*
 * Checks the VIP screen under Robolectric for paid and unpaid users: the plan name, the button
 * label, the expiry dialog and the hand-off to PurchasesActivity. Paid state comes only from the
 * "iab_purchases" preferences. There, a SKU key maps to its purchase time in milliseconds. Tests
 * read that state back through what the activity shows and through the result it returns.
 */
package com.fenvaro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.iab.ui.PurchasesActivity;
import com.fenvaro.iab.ui.VIPActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** Test code alone sets the app paid: the store as Play's confirmed purchase leaves it. */
    private static void setPaid(String sku, long purchaseTime) {
        // commit() writes synchronously, so the entry exists before the activity under test is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("iab_purchases", Context.MODE_PRIVATE)
                .edit().putLong(sku, purchaseTime).commit();
    }

    @Test
    public void aPaidUserSeesThePlanAndItsExpiry() {
        // The purchase is ten days old, so a quarterly plan bought then has not yet run out.
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.DAY_OF_MONTH, -10);
        setPaid("quarterly_purchase", bought.getTimeInMillis());
        try (ActivityController<VIPActivity> controller = Robolectric.buildActivity(VIPActivity.class).setup()) {
            VIPActivity activity = controller.get();
            assertEquals("Quarterly", ((TextView) activity.findViewById(R.id.plan_text_view)).getText().toString());
            // A paid user is offered "Change"; an unpaid one sees "Subscribe".
            assertEquals("Change", ((TextView) activity.findViewById(R.id.purchases_change_button)).getText().toString());

            // Tapping the subscription time opens an AlertDialog holding the expiry date.
            activity.findViewById(R.id.subscription_time_text_view).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The expected expiry is the purchase time plus three calendar months, formatted
            // yyyy-MM-dd in Locale.US. For example, a purchase on the 31st of a month whose third
            // month has 30 days expires on the 30th, since Calendar clamps the day.
            bought.add(Calendar.MONTH, 3);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(bought.getTime()),
                    ((TextView) dialog.findViewById(R.id.time_text_view)).getText().toString());
        }
    }

    @Test
    public void anUnpaidUserIsOfferedASubscriptionAndNoExpiry() {
        try (ActivityController<VIPActivity> controller = Robolectric.buildActivity(VIPActivity.class).setup()) {
            VIPActivity activity = controller.get();
            assertEquals("Free", ((TextView) activity.findViewById(R.id.plan_text_view)).getText().toString());
            assertEquals("Subscribe", ((TextView) activity.findViewById(R.id.purchases_change_button)).getText().toString());
            activity.findViewById(R.id.subscription_time_text_view).performClick();
            // No dialog was shown in this test, so the latest dialog is null: an unpaid user has
            // no expiry to show.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void changingThePlanOpensThePaywallAndPassesItsPurchaseBack() {
        setPaid("monthly_purchase", System.currentTimeMillis());
        try (ActivityController<VIPActivity> controller = Robolectric.buildActivity(VIPActivity.class).setup()) {
            VIPActivity activity = controller.get();
            // For a paid user the button opens PurchasesActivity for a result, with request code
            // 1365 and the current SKU as purchases_plan, so the paywall preselects that plan.
            activity.findViewById(R.id.purchases_change_button).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(PurchasesActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1365, started.requestCode);
            assertEquals("monthly_purchase", started.intent.getStringExtra("purchases_plan"));

            Intent result = new Intent().putExtra("purchase_sku", "annually_purchase").putExtra("is_purchased", true);
            // A RESULT_OK reply makes VIPActivity finish and forward the new SKU as its own
            // result.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("annually_purchase", shadowOf(activity).getResultIntent().getStringExtra("purchase_sku"));
        }
    }
}
