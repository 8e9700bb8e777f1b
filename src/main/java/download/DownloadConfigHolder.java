package download;

/**
 * The shop's download settings: the manager that takes a downloaded item on to its use.
 */
public final class DownloadConfigHolder {
    private static final DownloadConfigHolder config = new DownloadConfigHolder();

    private final DownloadManager downloadManager = new DownloadManager();

    private DownloadConfigHolder() {
    }

    public static DownloadConfigHolder get() {
        return config;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}
