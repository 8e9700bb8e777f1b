package entity;

/**
 * A poster collage (table PosterSticker; hot is stored in the column isHot).
 */
public class PosterCollageSticker extends DownloadEntity {
    public int posterType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean hot;

    public PosterCollageSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
