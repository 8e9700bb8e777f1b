/*
 * Carries one free-collage background group row; DownloadEntity's constructor fills the shared
 * download columns, and the public fields hold the group's own.
 */
package entity;

/**
 * A group of free-collage backgrounds (table FreeGroup).
 */
public class BackgroundGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int showType;
    public int position;
    public String bgColor;
    public String enName;

    public BackgroundGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
