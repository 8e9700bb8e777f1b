package config;

/**
 * Build-wide settings of the app.
 */
public final class AppConfig {
    /** Whether this is the China build, which downloads material from the China hosts. This build is not. */
    public static boolean isChina = false;

    /** The photo editor's style ("default" dark or "white"), which the shops it opens take on. */
    public static String styleType = "default";

    private AppConfig() {
    }
}
