package entity;

/**
 * A cutout stencil (table CutoutStencil): a cover, a background and a thumbnail downloaded together,
 * and where the cutout goes on them. Fields named unlike their columns: cutoutStencilGroupName
 * (cutoutGroupName), showThumb (cutoutThumbPath), hdThumb (cutoutThumbHigh), cutoutTransparent
 * (isCutoutTransparent), backgroundColor (isBackgroundColor), cutoutCenter (isCutoutCenter),
 * cutoutShow (isCutoutShow), hot (isHot).
 */
public class StencilItem extends DownloadEntity {
    public int cutoutStencilType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean hot;
    public String cutoutStencilGroupName;
    public String showThumb;
    public String hdThumb;
    public String cutoutCoverPath;
    public String cutoutBackgroundPath;
    public int cutoutX;
    public int cutoutY;
    public boolean cutoutTransparent;
    public boolean backgroundColor;
    public String cutoutBackgroundColor;
    public int cutoutWidth;
    public int cutoutHeight;
    public int cutoutScale;
    public String cutoutFilterName;
    public int cutoutStrokePosition;
    public String cutoutCoverLocalPath;
    public String cutoutBackgroundLocalPath;
    public String cutoutCoverName;
    public String cutoutBackgroundName;
    public String cutoutThumbName;
    public String cutoutThumbLocalPath;
    public boolean cutoutCenter;
    public int cutoutStrokeColorPosition;
    public String cutoutStrokeColor;
    public int cutoutRotate;
    public boolean cutoutShow;

    public StencilItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    // The background editor's names for the stencil's fields.
    public int getWidth() {
        return cutoutWidth;
    }

    public int getHeight() {
        return cutoutHeight;
    }

    public String getBackgroundPath() {
        return cutoutBackgroundLocalPath;
    }

    /** The picture laid over the cutout (the stencil's cover). */
    public String getEffectPath() {
        return cutoutCoverLocalPath;
    }

    public boolean isDefaultPosition() {
        return cutoutCenter;
    }

    public int getLayerX() {
        return cutoutX;
    }

    public int getLayerY() {
        return cutoutY;
    }

    public int getStrokeIndex() {
        return cutoutStrokePosition;
    }

    public String getStrokeColor() {
        return cutoutStrokeColor;
    }

    public String getFilterKey() {
        return cutoutFilterName;
    }
}
