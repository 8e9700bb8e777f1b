package config;

import util.PathUtils;

/**
 * Addresses of the photo library's material (catalogues and files) on the file server.
 */
public final class PhotoLibUrls {
    private PhotoLibUrls() {
    }

    /** The folder that a material's downloadPath is relative to, for example "http://localhost:8080/photolib/". */
    public static String getBaseUrl() {
        return PathUtils.resolve("photolib/", "");
    }
}
