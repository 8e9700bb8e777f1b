/*
 * Checks how the sale banner and sale icon views react to the shared sale state: each view is made
 * the content of a plain AppCompatActivity, SaleStateSource's state is set to a CountdownState of
 * title, flag and end time in milliseconds or null, and the main looper is run forward in virtual
 * time. The assertions read which icons are shown, the title and countdown texts, and the alpha
 * that switches between title and countdown. The sale state is a shared singleton, so tearDown
 * clears it to null and resets the app's singletons before the next test.
 */
package fenvaro.iab.lib.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import beauty.camera.sticker.AppTestSupport;

import fenvaro.iab.lib.vip.cos_view.KuxunVipSaleBannerView1;
import fenvaro.iab.lib.vip.cos_view.KuxunVipSaleBaseView;
import fenvaro.iab.lib.vip.cos_view.KuxunVipSaleIconView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import salestate.CountdownState;
import salestate.SaleStateSource;

@RunWith(RobolectricTestRunner.class)
public class SaleViewsTest {
    @After
    public void tearDown() throws Exception {
        // Without this, the state set by one test would reach views created in the next.
        SaleStateSource.INSTANCE.getState().setValue(null);
        AppTestSupport.resetSingletons();
    }

    /**
     * Reads a TextView's text by id under the given view; the cast fails if the id names another
     * kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aSaleBannerCountsDownAndThenShowsItsTitle() {
        try (ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
            AppCompatActivity activity = controller.get();
            KuxunVipSaleBaseView banner = new KuxunVipSaleBannerView1(activity);
            activity.setContentView(banner);
            // Before any sale state is set, the banner shows its first icon and hides the second.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, banner.findViewById(R.id.kuxunVipSale_iconView_1).getVisibility());
            assertEquals(View.GONE, banner.findViewById(R.id.kuxunVipSale_iconView_2).getVisibility());

            // The sale ends 3,600,000 ms, one hour, from now.
            SaleStateSource.INSTANCE.getState().setValue(new CountdownState("Half price", true, System.currentTimeMillis() + 3_600_000L));
            // Runs 2.5 s of virtual time, letting the view pick up the new state and tick its
            // countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(View.GONE, banner.findViewById(R.id.kuxunVipSale_iconView_1).getVisibility());
            assertEquals(View.VISIBLE, banner.findViewById(R.id.kuxunVipSale_iconView_2).getVisibility());
            assertEquals("Half price", text(banner, R.id.kuxunVipSale_textView));
            // The countdown is hours, minutes and seconds of the time left, just under the hour
            // here.
            assertEquals("00:59:58", text(banner, R.id.kuxunVipSale_countdownView));
            // While counting down, the countdown is fully opaque and the title fully transparent.
            assertEquals(1f, banner.findViewById(R.id.kuxunVipSale_countdownView).getAlpha(), 0f);
            assertEquals(0f, banner.findViewById(R.id.kuxunVipSale_textView).getAlpha(), 0f);

            // 61 minutes runs past the one-hour end, after which the title comes back and the
            // countdown is hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
            assertEquals(1f, banner.findViewById(R.id.kuxunVipSale_textView).getAlpha(), 0f);
            assertEquals(0f, banner.findViewById(R.id.kuxunVipSale_countdownView).getAlpha(), 0f);
        }
    }

    @Test
    public void aSaleWithoutAnEndTimeShowsOnlyItsTitle() {
        try (ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
            AppCompatActivity activity = controller.get();
            KuxunVipSaleBaseView icon = new KuxunVipSaleIconView(activity);
            activity.setContentView(icon);
            // A null end time gives a sale with no countdown.
            SaleStateSource.INSTANCE.getState().setValue(new CountdownState("Sale", true, null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Sale", text(icon, R.id.kuxunVipSale_textView));
            assertEquals(View.VISIBLE, icon.findViewById(R.id.kuxunVipSale_iconView_3).getVisibility());
            // With nothing to count, the title stays fully visible and the countdown stays
            // transparent.
            assertEquals(1f, icon.findViewById(R.id.kuxunVipSale_textView).getAlpha(), 0f);
            assertEquals(0f, icon.findViewById(R.id.kuxunVipSale_countdownView).getAlpha(), 0f);
        }
    }
}
