package beauty.camera.sticker;

/**
 * The app under Robolectric (robolectric.properties names it). Android creates the app's content
 * providers before Application.onCreate, Robolectric only when they are first used: this creates App
 * Startup's provider first, as Android does, on a device that is online.
 */
public class TestFuApplication extends FuApplication {
    @Override
    public void onCreate() {
        AppTestSupport.connectNetwork(this);
        AppTestSupport.startAppStartup();
        super.onCreate();
    }
}
