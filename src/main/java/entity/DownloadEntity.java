package entity;

/**
 * A downloadable row of the sticker database: the columns that every material table shares. A row
 * is downloaded once its file is stored at localPath.
 */
public class DownloadEntity {
    public long id;
    public String downloadType;
    public String fileName;
    public String downloadPath;
    public boolean downloaded;
    public String localPath;
    public String groupName;
    public String thumbPath;
    public String versionCode;

    public DownloadEntity(long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }
}
