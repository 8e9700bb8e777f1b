/*
 * Carries one mosaic group row; DownloadEntity's constructor fills the shared download columns,
 * and the public fields hold the group's own.
 */
package entity;

/**
 * A group of mosaics (table MosaicGroup).
 */
public class MosaicGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int mosaicType;
    public int position;
    public String bgColor;
    public String enName;

    public MosaicGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
