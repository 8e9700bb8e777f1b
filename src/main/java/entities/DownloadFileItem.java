package entities;

import java.io.File;

/**
 * One file of a multi-file download: where it goes, its path on the file server, and which of the
 * row's local paths it fills (type).
 */
public class DownloadFileItem {
    public final File file;
    public final String path;
    public final int type;

    public DownloadFileItem(File file, String path, int type) {
        this.file = file;
        this.path = path;
        this.type = type;
    }
}
