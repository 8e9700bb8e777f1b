package util;

import java.io.File;

public final class FileHelper {
    private FileHelper() {
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is left as it is.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
