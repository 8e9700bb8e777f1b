package beauty.camera.sticker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import util.PathUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: waiting for WorkManager's work to finish, and clearing the singletons that outlive
 * one test's application.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Creates the App Startup provider, as Android does when the app's process starts (Robolectric creates
     * providers only when they are first asked for), so that its initializers, WorkManager's among them, run.
     */
    public static void startAppStartup() {
        Robolectric.setupContentProvider(InitializationProvider.class, "beauty.camera.sticker.photoeditor.androidx-startup");
    }

    /** Connects the device to a network (Robolectric's SDK 35 device starts with none). */
    public static void connectNetwork(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Runs a query off the main thread, where Room allows it. */
    public static <T> T query(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** Runs the main looper until all work tagged with each worker class has finished. */
    public static void awaitWork(Context context, Class<?>... workers) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // Enqueueing stores the work in the background, so "all finished" must hold over half a second of polls.
        for (int i = 0, settled = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean finished = true;
            for (Class<?> worker : workers) {
                List<WorkInfo> infos = workManager.getWorkInfosByTag(worker.getName()).get();
                for (WorkInfo info : infos) {
                    finished &= info.getState().isFinished();
                }
                finished &= !infos.isEmpty();
            }
            settled = finished ? settled + 1 : 0;
            if (settled == 50) {
                return;
            }
            Thread.sleep(10);
        }
        fail("work did not finish: " + workManager.getWorkInfosByTag(workers[0].getName()).get());
    }

    /** A file server answering each path with its text in files (any other path is a 404), set as the app's server.url. */
    public static MockWebServer startFileServer(Map<String, String> files) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty(PathUtils.SERVER_URL, server.url("/").toString());
        return server;
    }

    public static void stopFileServer(MockWebServer server) throws IOException {
        server.shutdown();
        System.clearProperty(PathUtils.SERVER_URL);
    }

    /** Clears the static singletons that would otherwise keep the previous test's application. */
    public static void resetSingletons() throws Exception {
        clear("androidx.startup.AppInitializer", "sInstance");
        for (String flag : new String[]{"pendingDialog", "dialogShown", "badgeDismissed"}) {
            set("promotion.RecommendState", flag, false);
        }
        set("promotion.RecommendState", "appItems", new ArrayList<>());
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
        // The shared view-model factory keeps the first application it was asked with.
        clear("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance");
        clear("database.EffectDatabase", "instance");
        clear("preference.AppPreferences", "instance");
        clear("database.StickerDatabaseHolder", "instance");
        clear("com.faceunity.fu_ui.database.repository.StickerRepository", "holder");
        clear("com.fenvaro.lib.photos.stickershop.prepare.PrepareHelper", "instance");
        clear("manager.EditorManager", "instance");
        clear("gallery.lib.common.base.core.GalleryCore", "instance");
        clear("com.fenvaro.photos.gallery.simple.GalleryLoader", "instance");
        clear("com.fenvaro.iab.repository.BillingRepository", "instance");
        clear("theme.ThemeHelper", "instance");
        clear("com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment", "pendingItems");
        clear("com.fenvaro.photos.gallery.simple.widget.video.PlayerController", "instance");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clear("com.fenvaro.lib.cameracompat.CooCamera", "instance");
        // The last accepted click's time, on the previous test's clock.
        set("utils.ClickUtils", "lastClick", -500L);
        clear("beauty.camera.sticker.ui.HintView$Builder", "instance");
        clear("collect.EffectCollector", "instance");
        // FileProvider keeps each authority's roots, which lie in the previous test's data folder.
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        set("promotion.PromotionHelper", "requested", false);
        if (AppMediaDatabase.instance != null) {
            AppMediaDatabase.instance.close();
            AppMediaDatabase.instance = null;
        }
        // The media database's file outlives the test's application: the next test starts without it.
        org.robolectric.RuntimeEnvironment.getApplication().deleteDatabase("gallery_media.db");
    }

    private static void set(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void clear(String className, String... fields) throws Exception {
        Class<?> type = Class.forName(className);
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
