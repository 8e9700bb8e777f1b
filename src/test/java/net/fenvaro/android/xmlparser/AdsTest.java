/*
 * Tests the ad gate and the coins and update dialogs: adsStarted runs MobileAdsInitializer and
 * judges whether ads started by whether the request configuration picked up the test device id
 * given through the "ads.test.device" system property, then clears that configuration again.
 * Consent comes from the IAB TCF keys in default shared preferences, and the coins balance and
 * ad-free flag live in the same preferences under "ads_coins" and "is_remove_ads". Dialogs are
 * DialogFragments found by a tag made of the activity's canonical class name and a suffix, after
 * idling the main looper so pending transactions commit. tearDown clears the property and resets
 * the app's singletons.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import beauty.camera.sticker.AppTestSupport;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fenvaro.android.xmlparser.initializer.MobileAdsInitializer;
import net.fenvaro.android.xmlparser.update.UpdateResult;
import net.fenvaro.android.xmlparser.widget.dialog.DialogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import resources.Ids;
import resources.Strings;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Default shared preferences, the store both the consent keys and the coins keys are read
     * from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An empty configuration holds no test device ids, so only a run of the initializer can
        // add one.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        System.setProperty("ads.test.device", "TEST-DEVICE");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ads.test.device");
        AppTestSupport.resetSingletons();
    }

    private static boolean adsStarted() {
        new MobileAdsInitializer().create(RuntimeEnvironment.getApplication());
        // A list holding exactly "TEST-DEVICE" is the only sign used here that the initializer
        // went ahead.
        boolean started = MobileAds.getRequestConfiguration().getTestDeviceIds().equals(Collections.singletonList("TEST-DEVICE"));
        // Reset after each check so the next call starts from an empty configuration again.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        return started;
    }

    @Test
    public void adsStartWhereNoConsentIsNeededOrItIsGiven() {
        // With no TCF keys stored, ads start.
        assertTrue(adsStarted());
        // GDPR applies and the purpose consents string is "0", so ads are held back.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        assertFalse(adsStarted());
        // With "1111" as purpose consents, ads start again.
        prefs.edit().putString("IABTCF_PurposeConsents", "1111").commit();
        assertTrue(adsStarted());
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first, so a dialog shown by a posted or pending fragment transaction is already
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getClass().getCanonicalName() + tag);
    }

    @Test
    public void fiftyCoinsRemoveAds() {
        // Starts with 70 coins, enough for the 50 that removing ads costs.
        prefs.edit().putInt("ads_coins", 70).commit();
        AtomicBoolean removed = new AtomicBoolean();
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            FragmentActivity activity = controller.get();
            DialogHelper.showCoinsDialog(activity, null, "user", false, () -> removed.set(true));
            DialogFragment coins = dialog(activity, "_rewarded");
            assertEquals(activity.getString(Strings.coins) + " : 70", ((TextView) coins.requireView().findViewById(Ids.tv_coins)).getText().toString());
            // With 70 coins the remove-ads entry is enabled.
            assertTrue(coins.requireView().findViewById(Ids.layout_remove_ads).isEnabled());

            coins.requireView().findViewById(Ids.layout_remove_ads).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // 70 less 50 leaves 20; the default 5 applies only if the key were missing.
            assertEquals(20, prefs.getInt("ads_coins", 5));
            assertTrue(prefs.getBoolean("is_remove_ads", false));
            // The callback passed to showCoinsDialog runs when ads are removed.
            assertTrue(removed.get());
            // Removing ads also dismisses the coins dialog.
            assertNull(dialog(activity, "_rewarded"));
        }
    }

    @Test
    public void aRewardedAdThatDoesNotFillEarnsNothingAndReopensTheCoins() {
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            FragmentActivity activity = controller.get();
            DialogHelper.showCoinsDialog(activity, null, "user", false, null);
            DialogFragment coins = dialog(activity, "_rewarded");
            // With no stored balance the dialog shows 5 coins, under the 50 needed, so remove-ads
            // is disabled.
            assertFalse(coins.requireView().findViewById(Ids.layout_remove_ads).isEnabled());

            // Asks for a rewarded ad; here none is served, so a toast reports the result.
            coins.requireView().findViewById(Ids.layout_upgrade_card).performClick();
            assertEquals(activity.getString(Strings.rewarded_ad_result), ShadowToast.getTextOfLatestToast());
            // The loading dialog is gone and the coins dialog is shown again with the balance
            // unchanged at 5.
            assertNull(dialog(activity, "_Loading"));
            DialogFragment reopened = dialog(activity, "_rewarded");
            assertNotNull(reopened);
            assertEquals(activity.getString(Strings.coins) + " : 5", ((TextView) reopened.requireView().findViewById(Ids.tv_coins)).getText().toString());
        }
    }

    @Test
    public void adsRemovedKeepsTheCoinsDialogClosed() {
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            // With ads already removed, showCoinsDialog shows nothing.
            DialogHelper.showCoinsDialog(controller.get(), null, "user", true, null);
            assertNull(dialog(controller.get(), "_rewarded"));
        }
    }

    @Test
    public void theMoveToANewPackageOpensItsStorePageAndStaysUp() {
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            FragmentActivity activity = controller.get();
            // An AppCompat theme is set so the AlertDialog can inflate.
            activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            AlertDialog dialog = DialogHelper.createUpdateDialog(activity, new UpdateResult("We moved", "com.example.newapp"));
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button opens the store page for the new package given in UpdateResult.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=com.example.newapp", opened.getDataString());
            // The dialog stays up after the store opens.
            assertTrue(dialog.isShowing());
        }
    }
}
