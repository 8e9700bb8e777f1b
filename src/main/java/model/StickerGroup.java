package model;

import entity.DownloadEntity;

/**
 * A sticker group of the sticker shop (table StickerGroup); fileName is the group's name.
 */
public class StickerGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int sourceType;
    public long position;
    public String bgColor;
    public String enName;
    public int shopPosition;
    public boolean isLocal;
    public long downloadTime;

    public StickerGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public String getGroupName() {
        return fileName;
    }
}
