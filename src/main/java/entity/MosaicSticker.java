package entity;

/**
 * A mosaic (table Mosaic; hot is stored in the column isHot).
 */
public class MosaicSticker extends DownloadEntity {
    public int mosaicType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean hot;
    public String mosaicHeightThumb;
    public int mosaicId;

    public MosaicSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
