/*
 * Checks under Robolectric how the billing refresh worker is scheduled and what a refresh run
 * leaves behind. Starting the initializer must leave exactly one run under the unique name
 * "InAppBillingRefreshWorker". A refresh with no Play billing service available must still
 * succeed. It must also keep a purchase that was seeded beforehand in the "iab_purchases"
 * preferences.
 */
package com.fenvaro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.iab.repository.BillingRepository;
import com.fenvaro.iab.worker.InAppBillingRefreshWorker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import purchase.PurchaseResult;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingRefreshTest {
    @After
    public void tearDown() throws Exception {
        // Resetting after each test means singletons fetched here, such as the BillingRepository
        // read in the second test, are not reused by the next test.
        AppTestSupport.resetSingletons();
    }

    @Test
    public void appStartSchedulesTheRefreshOnce() throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Calls the initializer as app start would; idling the main looper then runs any
        // main-thread work it queued before the query.
        new IABInitializer().create(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("InAppBillingRefreshWorker").get();
        assertEquals(1, infos.size());
        // WorkManager tags every request built for a worker class with that class's name, so the
        // single entry must carry it.
        assertTrue(infos.get(0).getTags().contains(InAppBillingRefreshWorker.class.getName()));
    }

    @Test
    public void aRefreshWithoutPlayKeepsTheStoredEntitlement() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the purchase time of 1000 under the SKU key is stored
        // before the worker runs.
        app.getSharedPreferences("iab_purchases", Context.MODE_PRIVATE).edit().putLong("annually_purchase", 1000L).commit();
        WorkManager workManager = WorkManager.getInstance(app);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(InAppBillingRefreshWorker.class);
        workManager.enqueueUniqueWork("refresh-now", ExistingWorkPolicy.REPLACE, request);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper
        // each round so main-thread work queued by the run is processed.
        for (int i = 0; i < 500 && !workManager.getWorkInfoById(request.getId()).get().getState().isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // If the loop ran out before the run finished, the state here is not SUCCEEDED and the
        // test fails.
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.getId()).get().getState());
        List<PurchaseResult> purchases = BillingRepository.getInstance(RuntimeEnvironment.getApplication()).getPurchases();
        assertEquals(1, purchases.size());
        assertEquals("annually_purchase", purchases.get(0).getSku());
    }
}
