package entity;

/**
 * A splicing collage (table SplicingSticker; hot and notSvg are stored in the columns isHot and isSvg).
 */
public class SplicingCollageSticker extends DownloadEntity {
    public int splicingType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean hot;
    public boolean notSvg;

    public SplicingCollageSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
