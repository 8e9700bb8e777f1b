/*
 * Carries one splicing collage group row; DownloadEntity's constructor fills the shared download
 * columns, and the public fields hold the group's own columns.
 */
package entity;

/**
 * A group of splicing collages (table SplicingGroup).
 */
public class SplicingCollageGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int splicingType;
    public int position;
    public String bgColor;
    public String enName;

    public SplicingCollageGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
