/*
 * Carries one poster collage group row; DownloadEntity's constructor fills the shared download
 * columns, and the public fields hold the group's own.
 */
package entity;

/**
 * A group of poster collages (table PosterGroup).
 */
public class PosterCollageGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int posterType;
    public int position;
    public String bgColor;
    public String enName;

    public PosterCollageGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
