/*
 * Carries one free-collage background row, adding order, pay and hot flags and the download's
 * progress and state to DownloadEntity's columns.
 */
package entity;

/**
 * A free-collage background (table FreeSticker).
 */
public class BackgroundItem extends DownloadEntity {
    public int freeType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;

    public BackgroundItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
