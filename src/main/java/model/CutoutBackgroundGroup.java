/*
 * Plain record of a downloadable cutout background group; its fields are public with no checks,
 * and the constructor passes id, download type and file name up to DownloadEntity.
 */
package model;

import entity.DownloadEntity;

/**
 * A group of cutout backgrounds (table CutoutBackgroundGroup).
 */
public class CutoutBackgroundGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int cutoutBackgroundType;
    public int position;
    public String bgColor;
    public String enName;

    public CutoutBackgroundGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
