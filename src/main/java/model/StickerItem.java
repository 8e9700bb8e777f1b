package model;

import entity.DownloadEntity;

/**
 * A sticker of a sticker group (table Sticker; sourceType is stored in the column type).
 */
public class StickerItem extends DownloadEntity {
    public int sourceType;
    public long position;
    public long lastClickTime;
    public long clickCount;
    public boolean isSvg;

    public StickerItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
