package model;

import entity.DownloadEntity;

/**
 * A cutout background (table CutoutBackground; groupNameTag and thumbUrlHight are stored in the columns cutoutGroupName and thumbHigh).
 */
public class CutoutBackground extends DownloadEntity {
    public int cutoutBackgroundType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public String groupNameTag;
    public String thumbUrlHight;
    public int width;
    public int height;

    public CutoutBackground(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
