/*
 * Carries one font row, adding its display name, ordering, pay and hot flags, and download
 * progress and state to DownloadEntity's columns.
 */
package entity;

/**
 * A font (table Font).
 */
public class FontEntity extends DownloadEntity {
    public int fontType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public String fontName;
    public int shopPosition;

    public FontEntity(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
