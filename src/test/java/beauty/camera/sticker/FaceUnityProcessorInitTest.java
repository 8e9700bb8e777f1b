/*
 * Tests the App Startup initializer that brings up the face-effects controller. One test checks
 * that the initializer is registered as eager and that the controller's private static initialized
 * flag becomes true with no toast. The other clears that flag, marks the native library absent and
 * runs the initializer by hand. It then expects a long reinstall toast and the flag to stay false.
 * Both poll with awaitBackground because the results arrive asynchronously, and tearDown restores
 * the library flag and the app's singletons for later tests.
 */
package beauty.camera.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.startup.AppInitializer;

import beauty.camera.sticker.faceunity.FaceUnityController;

import java.lang.reflect.Field;

import faceeffects.FaceEffectsSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceUnityProcessorInitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Restored before the reset, so the next test's initializer finds the library present
        // again.
        FaceEffectsSdk.nativeLibraryPresent = true;
        AppTestSupport.resetSingletons();
    }

    /**
     * Reads the controller's private static flag by reflection, the only view the tests have of
     * whether it came up.
     */
    private static boolean controllerInitialized() throws Exception {
        Field field = FaceUnityController.class.getDeclaredField("initialized");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private static void awaitBackground(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 500 times, about five seconds, running pending main-looper work each round;
        // on timeout it returns quietly and leaves the failure to the caller's next assertion.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** App Startup runs the initializer as the app starts; the controller loads and authenticates without a toast. */
    @Test
    public void appStartInitialisesController() throws Exception {
        assertTrue(AppInitializer.getInstance(context).isEagerlyInitialized(FaceUnityProcessorInit.class));
        awaitBackground(FaceUnityProcessorInitTest::controllerInitialized);
        assertTrue(controllerInitialized());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Without the native library the initializer tells the user to reinstall, and the controller stays down. */
    @Test
    public void missingNativeLibraryShowsReinstallToast() throws Exception {
        // The eager run from app start may still be working; waiting for it first keeps it from
        // setting the flag again after it is cleared below.
        awaitBackground(FaceUnityProcessorInitTest::controllerInitialized);
        Field field = FaceUnityController.class.getDeclaredField("initialized");
        field.setAccessible(true);
        field.setBoolean(null, false);
        FaceEffectsSdk.nativeLibraryPresent = false;

        // Runs the initializer a second time by hand, now with the library marked absent.
        new FaceUnityProcessorInit().create(context);

        awaitBackground(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("must be reinstalled from the Google Play Store"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(controllerInitialized());
    }
}
