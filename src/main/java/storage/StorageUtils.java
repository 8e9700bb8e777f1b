package storage;

import java.io.File;
import java.io.IOException;

import util.FileHelper;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** Deletes a file or a folder with everything in it; throws when it is still there afterwards. */
    public static void forceDelete(File file) throws IOException {
        FileHelper.deleteRecursively(file);
        if (file.exists()) {
            throw new IOException("unable to delete " + file);
        }
    }
}
