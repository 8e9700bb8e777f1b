package listener;

/** The default bodies of BackgroundCallback. */
public final class BackgroundCallbacks {
    private BackgroundCallbacks() {
    }

    public static void onOpened(BackgroundCallback callback) {
    }
}
