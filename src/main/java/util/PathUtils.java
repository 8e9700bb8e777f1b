package util;

/**
 * Builds the addresses of the files that the app's file server holds. The server's base address is the
 * "server.url" setting (a system property), which runs and tests point at this machine.
 */
public final class PathUtils {
    public static final String SERVER_URL = "server.url";

    private PathUtils() {
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL, "http://localhost:8080/");
    }

    /**
     * For example, "arCamera/effects/" and "Mask/cat.png" give
     * "http://localhost:8080/arCamera/effects/Mask/cat.png".
     */
    public static String resolve(String folder, String path) {
        return getServerUrl() + folder + path;
    }
}
